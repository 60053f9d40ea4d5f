/*
 * Reads a paged game list response and can copy its games into a trace zone.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameListResponse extends ResponseList<Game> {

    @JsonIgnore
    public void fillZoneGames(TraceZone traceZone) {
        // Does nothing if meta, data or the zone is null. If the zone has no list yet, one is
        // created.
        if (meta != null && data != null && traceZone != null) {
            if (traceZone.gamelist == null) {
                traceZone.gamelist = new ArrayList<TraceZone.TraceGameInfo>();
            }

            // Appends one entry per game, carrying the game id and the response's shared meta tag.
            // A second call appends the same games again.
            for (Game game : data) {
                TraceZone.TraceGameInfo gameInfo = new TraceZone.TraceGameInfo();
                gameInfo.id = game.id;
                gameInfo.tag = meta.tag;
                traceZone.gamelist.add(gameInfo);
            }
        }
    }

}
