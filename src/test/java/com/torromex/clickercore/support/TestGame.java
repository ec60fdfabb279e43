package com.torromex.clickercore.support;

import android.view.View;

import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.host.AppHost;
import com.torromex.host.PlayStore;
import com.torromex.standin.StandInServer;

import java.io.IOException;

import static org.junit.Assert.assertNotNull;

/**
 * A game started as a player starts it: the stand-in servers and the Play Store's billing service
 * up, the launcher activity built by
 * the host, and the loader's chain followed into the main screen.
 */
public final class TestGame implements AutoCloseable {
    public final StandInServer server;
    public final AppHost host = new AppHost();
    public MainActivity main;

    private TestGame(StandInServer server) {
        this.server = server;
    }

    /** The stand-in servers, up and taking the app's http traffic; the app not yet started. */
    public static TestGame servers() throws IOException {
        StandInServer server = StandInServer.start();
        server.useAsProxy();
        PlayStore.install();
        return new TestGame(server);
    }

    /** A first start on a clean install, waited for until the main screen is in front. */
    public static TestGame start() throws IOException {
        TestGame game = servers();
        game.launch();
        return game;
    }

    public MainActivity launch() {
        host.launch();
        main = host.waitFor(MainActivity.class, 30000);
        assertNotNull("the main screen opens", main);
        return main;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) host.current().findViewById(id);
    }

    /** Clicks the view with this id on the screen in front. */
    public void click(int id) {
        host.pumpUntil(() -> view(id) != null, 5000);
        host.click(view(id));
    }

    @Override
    public void close() {
        server.stop();
    }
}
