package com.landeto.avalonSdk.models.spkgv6;

/**
 * The value class AutoValue generates for AssetId: its fields, accessors, equals, hashCode and
 * toString. AutoValue_AssetId adds the Gson adapter.
 */
abstract class $AutoValue_AssetId extends AssetId {

    private final String id;

    $AutoValue_AssetId(String id) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "AssetId{"
                + "id=" + id
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AssetId) {
            AssetId that = (AssetId) o;
            return this.id.equals(that.id());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= id.hashCode();
        return h$;
    }
}
