/*
 * Immutable value describing one release, with equals, hashCode and toString over all seven
 * fields. DownloadRunnable reads size as the total byte count when computing download percentage.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class Release {

    public final int code;

    public final String name;

    public final String apk;

    public final String sha256;

    /**
     * Divisor for download progress, so a release used for progress must report a nonzero size.
     */
    public final long size;

    public final String notes;

    public final int minCode;

    public Release(
            int code,
            String name,
            String apk,
            String sha256,
            long size,
            String notes,
            int minCode) {
        this.code = code;
        this.name = name;
        this.apk = apk;
        this.sha256 = sha256;
        this.size = size;
        this.notes = notes;
        this.minCode = minCode;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two releases are equal only when every field matches, with strings compared by
        // null-tolerant Intrinsics.areEqual.
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Release)) {
            return false;
        } else {
            Release other = (Release)obj;
            if (this.code != other.code) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, other.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.apk, other.apk)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sha256, other.sha256)) {
                return false;
            } else if (this.size != other.size) {
                return false;
            } else if (!Intrinsics.areEqual(this.notes, other.notes)) {
                return false;
            } else {
                return this.minCode == other.minCode;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31. Unlike equals, it calls
        // hashCode directly on name, apk, sha256 and notes, so a null in any of them throws
        // NullPointerException here.
        int result = Integer.hashCode(this.code);
        result = ((((31 * result + this.name.hashCode()) * 31 + this.apk.hashCode()) * 31 + this.sha256.hashCode()) * 31 + Long.hashCode(this.size)) * 31 + this.notes.hashCode();
        return 31 * result + Integer.hashCode(this.minCode);
    }

    @Override
    public final String toString() {
        return "Release(code=" + this.code + ", name=" + this.name + ", apk=" + this.apk + ", sha256=" + this.sha256 + ", size=" + this.size + ", notes=" + this.notes + ", minCode=" + this.minCode + ")";
    }
}
