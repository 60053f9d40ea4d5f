/*
 * Tests role search and binding. A role is put on the stub server, the input screen is built from
 * an intent, and the role's name is typed and searched. The results screen that the input screen
 * starts offers a bind button for the found role. The first test checks that binding posts the
 * role and server ids and closes the results. The second checks that a bind the server refuses can
 * be sent again.
 */
package com.netease.gamecenter.usergames;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.me.MeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Finding a game role by name and binding it to the signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class BindRoleActivityTest extends MeSteps {
    @Test
    public void roleFoundByNameIsBound() throws Exception {
        server.put("servers", "{\"sid\":\"s9\",\"sname\":\"荒原九区\",\"stype\":2}");
        server.put("roles", "{\"sid\":\"s9\",\"role_id\":\"r9001\",\"role_name\":\"荒原猎手\",\"kill\":3,\"rank\":12,\"total\":40,\"total_wins\":9}");
        TopActivity top = signedIn(server, "13700005555", "猎人");
        BindRoleInputActivity input = Robolectric.buildActivity(BindRoleInputActivity.class, new Intent(top, BindRoleInputActivity.class)).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText("荒原猎手");
        tap(input.findViewById(R.id.search_btn));
        BindRoleActivity result = (BindRoleActivity) next(input);
        View list = result.findViewById(R.id.recyclerview);
        // Both the role's name and its bind button must be bound before the click.
        waitFor(() -> texts(list).contains("荒原猎手|") && find(list, "绑定该账号") != null);
        find(list, "绑定该账号").performClick();
        // The results screen finishes after an accepted bind, and the request is checked only
        // after that.
        waitFor(result::isFinishing);
        String asked = server.requests.toString();
        // The POST body must begin with the role id followed by the server id, in that order.
        assertTrue(asked, asked.contains("POST /api/v2/box/wilder/roles {\"role_id\":\"r9001\",\"sid\":\"s9\","));
    }

    /** A bind that the server refuses (the role is another player's) can be tried again. */
    @Test
    public void refusedBindCanBeTriedAgain() throws Exception {
        // bound 1 marks the role as another player's, which the server refuses to bind.
        server.put("roles", "{\"sid\":\"s9\",\"role_id\":\"r9002\",\"role_name\":\"沙丘游侠\",\"rank\":30,\"bound\":1}");
        TopActivity top = signedIn(server, "13700005556", "游侠");
        BindRoleInputActivity input = Robolectric.buildActivity(BindRoleInputActivity.class, new Intent(top, BindRoleInputActivity.class)).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText("沙丘游侠");
        tap(input.findViewById(R.id.search_btn));
        View list = next(input).findViewById(R.id.recyclerview);
        waitFor(() -> find(list, "绑定该账号") != null);
        for (int tries = 1; tries <= 2; tries++) {
            // past the button's half-second guard against a double tap, and with the last answer in
            Thread.sleep(600);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            tap(find(list, "绑定该账号"));
            // A final copy of tries for the lambda. The bind POST count must equal the try number,
            // so a tap that sends nothing or sends twice fails.
            final int sent = tries;
            waitFor(() -> server.requests.stream().filter(r -> r.startsWith("POST /api/v2/box/wilder/roles {\"role_id\":\"r9002\"")).count() == sent);
        }
    }
}
