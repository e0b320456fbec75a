/*
 * Immutable set of run conditions for a job: network type and request, the charging, idle, battery
 * and storage flags, content-trigger delays and content URI triggers. The two value constructors
 * validate the network type through Formatter2.checkValue. The copy constructor takes the fields
 * of an already-built instance without validating again. equals and hashCode read the same nine
 * values.
 */
package work.runtime;

import android.net.NetworkRequest;
import android.os.Build;

import java.util.Set;

import app.survey.job.Formatter2;
import collections.EmptyValueSet;
import jvm.Checks;
import network.NetworkRequestWrapper;
import util.Helpers;

public final class Constraints {
    /**
     * Shared instance from the no-argument constructor: network type 1, no network request, every
     * flag false, both delays -1 and an empty trigger set.
     */
    public static final Constraints DEFAULT = new Constraints();
    public final NetworkRequestWrapper requestedNetwork;
    public final int requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresDeviceIdle;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;
    public final long contentTriggerUpdateDelayMillis;
    public final long contentTriggerMaxDelayMillis;
    public final Set contentUriTriggers;
    public Constraints() {
        Formatter2.checkValue("requiredNetworkType", 1);
        EmptyValueSet defaultTriggers = EmptyValueSet.INSTANCE;
        this.requestedNetwork = new NetworkRequestWrapper(null);
        this.requiredNetworkType = 1;
        this.requiresCharging = false;
        this.requiresDeviceIdle = false;
        this.requiresBatteryNotLow = false;
        this.requiresStorageNotLow = false;
        this.contentTriggerUpdateDelayMillis = -1L;
        this.contentTriggerMaxDelayMillis = -1L;
        this.contentUriTriggers = defaultTriggers;
    }
    public Constraints(NetworkRequestWrapper requestedNetwork, int requiredNetworkType, boolean requiresCharging, boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis, Set contentUriTriggers) {
        Formatter2.checkValue("requiredNetworkType", requiredNetworkType);
        this.requestedNetwork = requestedNetwork;
        this.requiredNetworkType = requiredNetworkType;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = contentUriTriggers;
    }
    /**
     * Copies field by field. requestedNetwork and contentUriTriggers are the same objects as in
     * other, not copies, and the network type is not validated again.
     */
    public Constraints(Constraints other) {
        Checks.checkParameterNotNull(other, "other");
        this.requiresCharging = other.requiresCharging;
        this.requiresDeviceIdle = other.requiresDeviceIdle;
        this.requestedNetwork = other.requestedNetwork;
        this.requiredNetworkType = other.requiredNetworkType;
        this.requiresBatteryNotLow = other.requiresBatteryNotLow;
        this.requiresStorageNotLow = other.requiresStorageNotLow;
        this.contentUriTriggers = other.contentUriTriggers;
        this.contentTriggerUpdateDelayMillis = other.contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = other.contentTriggerMaxDelayMillis;
    }
    /**
     * Below API 24 this returns true whatever the set holds; from API 24 on it returns true only
     * for a non-empty set.
     */
    public final boolean hasContentUriTriggers() {
        if (Build.VERSION.SDK_INT < 24 || !this.contentUriTriggers.isEmpty()) {
            return true;
        }
        return false;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact Constraints class. Networks are compared by their inner
        // NetworkRequest, not by wrapper identity, and the trigger sets are compared last.
        if (obj != null && Constraints.class.equals(obj.getClass())) {
            Constraints that = (Constraints) obj;
            if (this.requiresCharging == that.requiresCharging && this.requiresDeviceIdle == that.requiresDeviceIdle && this.requiresBatteryNotLow == that.requiresBatteryNotLow && this.requiresStorageNotLow == that.requiresStorageNotLow && this.contentTriggerUpdateDelayMillis == that.contentTriggerUpdateDelayMillis && this.contentTriggerMaxDelayMillis == that.contentTriggerMaxDelayMillis && Checks.areEqual(this.requestedNetwork.request, that.requestedNetwork.request) && this.requiredNetworkType == that.requiredNetworkType) {
                return Checks.areEqual(this.contentUriTriggers, that.contentUriTriggers);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A standard 31-multiplier chain: the ordinal of the network type, then the four flags as
        // 0 or 1, each delay folded to an int, the trigger set's hash, and finally the request's
        // hash, or 0 when it is null.
        int base = (Helpers.ordinalOf(this.requiredNetworkType) * 31) + (this.requiresCharging ? 1 : 0);
        int i = base * 31;
        boolean deviceIdle = this.requiresDeviceIdle;
        int i2 = (i + (deviceIdle ? 1 : 0)) * 31;
        boolean batteryNotLow = this.requiresBatteryNotLow;
        int i3 = (i2 + (batteryNotLow ? 1 : 0)) * 31;
        boolean storageNotLow = this.requiresStorageNotLow;
        long updateDelay = this.contentTriggerUpdateDelayMillis;
        long maxDelay = this.contentTriggerMaxDelayMillis;
        // Each long folds as (int) (v ^ (v >>> 32)). For the default -1, 0xFFFFFFFFFFFFFFFF ^
        // 0x00000000FFFFFFFF gives 0xFFFFFFFF00000000, whose low 32 bits are 0, so each default
        // delay adds 0 before its multiply.
        int result = (this.contentUriTriggers.hashCode() + ((((i3 + (storageNotLow ? 1 : 0)) * 31) + ((int) (updateDelay ^ (updateDelay >>> 32)))) * 31) + ((int) (maxDelay ^ (maxDelay >>> 32)))) * 31;
        NetworkRequest networkRequest = this.requestedNetwork.request;
        return result + (networkRequest != null ? networkRequest.hashCode() : 0);
    }
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Constraints{requiredNetworkType=");
        builder.append(Formatter2.nameOf(this.requiredNetworkType));
        builder.append(", requiresCharging=");
        builder.append(this.requiresCharging);
        builder.append(", requiresDeviceIdle=");
        builder.append(this.requiresDeviceIdle);
        builder.append(", requiresBatteryNotLow=");
        builder.append(this.requiresBatteryNotLow);
        builder.append(", requiresStorageNotLow=");
        builder.append(this.requiresStorageNotLow);
        builder.append(", contentTriggerUpdateDelayMillis=");
        builder.append(this.contentTriggerUpdateDelayMillis);
        builder.append(", contentTriggerMaxDelayMillis=");
        builder.append(this.contentTriggerMaxDelayMillis);
        builder.append(", contentUriTriggers=");
        builder.append(this.contentUriTriggers);
        builder.append(", }");
        String string = builder.toString();
        return string;
    }
}
