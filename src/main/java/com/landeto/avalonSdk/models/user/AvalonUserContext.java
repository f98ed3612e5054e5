package com.landeto.avalonSdk.models.user;

import androidx.annotation.Nullable;

import com.landeto.avalonSdk.assessmentState.AvalonSyncParameters;

import java.util.Date;

/**
 * Whose assessment state is worked on and where it lives: the learner, the assignment's due date,
 * the file that keeps the state and, when the state is synced, how to reach the sync server.
 * Instances come from {@link #builder()}.
 */
public abstract class AvalonUserContext {
    public abstract String userId();

    public abstract Date dueDate();

    @Nullable
    public abstract AvalonSyncParameters syncParameters();

    public abstract String persistenceFileUrl();

    public static Builder builder() {
        return new AutoValue_AvalonUserContext.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setUserId(String userId);

        public abstract Builder setDueDate(Date dueDate);

        public abstract Builder setSyncParameters(@Nullable AvalonSyncParameters syncParameters);

        public abstract Builder setPersistenceFileUrl(String persistenceFileUrl);

        public abstract AvalonUserContext build();
    }
}
