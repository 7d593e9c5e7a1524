package com.soldaria.GTclass;

import android.app.Activity;
import android.content.Intent;

import com.soldaria.GTclass.student.Login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (run by {@code mvn test -Dtest=Start}): both servers come up, the launcher WelcomeActivity
 * runs, the intents it fires are followed to the screen they lead to, and that screen's class and visible texts are
 * printed and its picture saved as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRun.classroom();
        Activity screen = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int seconds = 0; seconds < 15; seconds++) {
            AppRun.idleFor(1);
            Thread.sleep(100);
            if (AppRun.peekScreen(screen) != null) {
                screen = AppRun.follow(screen);
                seconds = 0;
            }
        }
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts:  " + AppRun.texts(screen));
        System.out.println("picture: " + AppRun.screenshot(screen, "start").getAbsolutePath());
    }
}
