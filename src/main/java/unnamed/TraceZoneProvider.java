package unnamed;

import com.netease.ypw.android.business.trace.TraceZone;

public interface TraceZoneProvider {
    TraceZone getZone();
}
