/*
 * Seeds a game whose pack carries a package name, opens a market details link for that package and
 * checks the hop. Navigator starts TransferActivity. Once built from that intent, TransferActivity
 * queries the server's market search, starts GameDetailActivity with the found game's id and
 * finishes.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;

import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A market:// details link hops through TransferActivity, whose market search on the server finds the game to open. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest extends CommentSteps {
    @Test
    public void marketLinkSearchesServerAndOpensGame() throws Exception {
        int id = server.put("games", "{\"name_cn\":\"雾港谜案\",\"status\":1,\"packs\":[{\"package_name\":\"com.example.foghaven\",\"data_size\":1024}]}");
        TopActivity top = started();
        assertTrue(Navigator.open(top, "market://details?id=com.example.foghaven"));
        Intent hop = shadowOf(top).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), hop.getComponent().getClassName());
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, hop).setup().get();
        // Finishing marks the end of the hop, so the search request and the next intent are read
        // only after it.
        waitFor(transfer::isFinishing);
        assertTrue(server.requests.contains("GET /api/v2/search/market?package_name=com.example.foghaven"));
        Intent game = shadowOf(transfer).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        // game_id must equal the id the fake server gave the seeded game, which shows the search
        // matched by package name.
        assertEquals(id, game.getIntExtra("game_id", 0));
        // The transfer screen stays finishing after starting the game screen.
        assertTrue(transfer.isFinishing());
    }
}
