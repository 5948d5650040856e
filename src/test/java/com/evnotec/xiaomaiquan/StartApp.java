package com.evnotec.xiaomaiquan;

import android.app.Activity;

import java.io.IOException;

import org.junit.Test;

/**
 * The README's start command: the backend stand-in and the app from its launcher, as a person
 * starts it (first run: the intro and its enter button, then the feed). Each screen it reaches is
 * saved to target/screens as a PNG (Robolectric's native graphics) with its view tree.
 * Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        System.out.println("[start] backend stand-in at " + backend.baseUrl() + ", IM port " + backend.getTcpPort());
        Activity splash = startApp();
        save(splash);
        click(splash.findViewById(R.id.btn_enter));
        Activity main = next();
        idle(1500);
        save(main);
    }
}
