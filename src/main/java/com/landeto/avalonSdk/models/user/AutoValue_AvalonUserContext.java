/*
 * Holds a user's identity, due date, optional sync parameters and persistence file URL as an
 * immutable value with value-based equality. Instances are made through the nested builder, whose
 * setters reject null for every field except the sync parameters and whose build step refuses to
 * create an object until the three required fields are set. Because of that check, equals and
 * hashCode dereference userId, dueDate and persistenceFileUrl without null guards, while
 * syncParameters is handled null-safely.
 */
package com.landeto.avalonSdk.models.user;

import com.landeto.avalonSdk.assessmentState.AvalonSyncParameters;

import java.util.Date;

final class AutoValue_AvalonUserContext extends AvalonUserContext {

    private final String userId;
    private final Date dueDate;
    private final AvalonSyncParameters syncParameters;
    private final String persistenceFileUrl;

    public AutoValue_AvalonUserContext(String userId, Date dueDate, AvalonSyncParameters syncParameters, String persistenceFileUrl, int unused) {
        this(userId, dueDate, syncParameters, persistenceFileUrl);
    }

    private AutoValue_AvalonUserContext(
        String userId,
        Date dueDate,
        AvalonSyncParameters syncParameters,
        String persistenceFileUrl) {
        this.userId = userId;
        this.dueDate = dueDate;
        this.syncParameters = syncParameters;
        this.persistenceFileUrl = persistenceFileUrl;
    }

    @Override
    public String userId() {
        return userId;
    }

    @Override
    public Date dueDate() {
        return dueDate;
    }

    @Override
    public AvalonSyncParameters syncParameters() {
        return syncParameters;
    }

    @Override
    public String persistenceFileUrl() {
        return persistenceFileUrl;
    }

    @Override
    public String toString() {
        return "AvalonUserContext{"
            + "userId=" + userId + ", "
            + "dueDate=" + dueDate + ", "
            + "syncParameters=" + syncParameters + ", "
            + "persistenceFileUrl=" + persistenceFileUrl
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any AvalonUserContext, not only this class, and reads the other side through its
        // accessors, so another implementation holding equal values compares equal.
        if (o instanceof AvalonUserContext) {
            AvalonUserContext that = (AvalonUserContext) o;
            return this.userId.equals(that.userId())
                && this.dueDate.equals(that.dueDate())
                && (this.syncParameters == null ? that.syncParameters() == null : this.syncParameters.equals(that.syncParameters()))
                && this.persistenceFileUrl.equals(that.persistenceFileUrl());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in one field's hash, in field order, so
        // swapping two field values changes the result; a null syncParameters contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= this.userId.hashCode();
        h *= 1000003;
        h ^= this.dueDate.hashCode();
        h *= 1000003;
        h ^= (this.syncParameters == null) ? 0 : this.syncParameters.hashCode();
        h *= 1000003;
        h ^= this.persistenceFileUrl.hashCode();
        return h;
    }

    /**
     * Fields start null and stay so until their setter runs; build only reads them, so a builder
     * can be built again with the same values.
     */
    public static final class Builder extends AvalonUserContext.Builder {
        private String userId;
        private Date dueDate;
        private AvalonSyncParameters syncParameters;
        private String persistenceFileUrl;
        @Override
        public AvalonUserContext.Builder setUserId(String v) {
            // Rejects null at set time, so the error names the field at the call that passed it
            // rather than surfacing later in build.
            if (v == null) {
                throw new NullPointerException("Null userId");
            }
            this.userId = v;
            return this;
        }
        @Override
        public AvalonUserContext.Builder setDueDate(Date v) {
            if (v == null) {
                throw new NullPointerException("Null dueDate");
            }
            this.dueDate = v;
            return this;
        }
        @Override
        public AvalonUserContext.Builder setSyncParameters(AvalonSyncParameters v) {
            // Sync parameters are optional; null is accepted and stored.
            this.syncParameters = v;
            return this;
        }
        @Override
        public AvalonUserContext.Builder setPersistenceFileUrl(String v) {
            if (v == null) {
                throw new NullPointerException("Null persistenceFileUrl");
            }
            this.persistenceFileUrl = v;
            return this;
        }
        @Override
        public AvalonUserContext build() {
            // Collects every missing required name before throwing: with neither userId nor
            // dueDate set, the message is "Missing required properties: userId dueDate".
            String missing = "";
            if (this.userId == null) {
                missing += " userId";
            }
            if (this.dueDate == null) {
                missing += " dueDate";
            }
            if (this.persistenceFileUrl == null) {
                missing += " persistenceFileUrl";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_AvalonUserContext(
                this.userId,
                this.dueDate,
                this.syncParameters,
                this.persistenceFileUrl);
        }
    }

}
