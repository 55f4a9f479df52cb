package com.igaworks;

import android.app.Activity;
import android.app.Application;

import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.IgawServer;

import static com.igaworks.adpopcorn.IgawAdpopcornTest.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A publisher app opens the offerwall (com.igaworks) through the public call, against the
 * stand-in offer server, and joins the first campaign; prints what the screens show. Named so
 * that the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class IgawExample {

    @Test
    public void run() throws Exception {
        IgawServer server = IgawServer.start(Integer.getInteger("igaw.port", 8081));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity host = host("example-user", false);
            IgawAdpopcorn.openOfferWall(host);
            Activity wall = Robolectric.buildActivity(ApOfferWallActivity_NT.class, shadowOf(app).getNextStartedActivity()).setup().get();
            System.out.println("dialog: " + dialogTexts());
            click("Agree");
            grid(wall, 720, 1280).performItemClick(null, 1, 0);
            System.out.println("offerwall: " + texts(wall.getWindow().getDecorView()));
            pump(() -> dialogTexts().contains("Open the sale page"));
            System.out.println("dialog: " + dialogTexts());
            click("Participate");
            pump(() -> shadowOf(app).peekNextStartedActivity() != null);
            System.out.println("opened: " + shadowOf(app).getNextStartedActivity().getData());
            System.out.println("server heard: " + server.events());
        } finally {
            server.stop();
        }
    }
}
