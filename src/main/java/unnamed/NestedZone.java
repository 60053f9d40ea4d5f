/*
 * Supplies a TraceZone that is either set directly or derived from a parent. With no zone set and
 * a parent present, every getZone call asks PageTraceZones.createTraceZone for a zone named name
 * under the parent's current zone.
 */
package unnamed;

import com.netease.ypw.android.business.trace.TraceZone;

public class NestedZone implements TraceZoneProvider{

    private TraceZone zone;
    private TraceZoneProvider parent;
    private String name;

    public NestedZone(TraceZone zone){
        this.zone = zone;
    }

    public NestedZone(TraceZoneProvider parent, String name){
        this.parent = parent;
        this.name = name;
    }

    public void setZone(TraceZone zone){
        this.zone = zone;
    }

    @Override
    public TraceZone getZone() {
        if (zone == null && parent != null){
            return PageTraceZones.createTraceZone(name, parent.getZone());
        }
        return zone;
    }
}
