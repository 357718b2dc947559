/*
 * Starts the MIDlet from a JAD that supplies the more-games URL and wraps the emulator in a proxy
 * that records the platform request. It then checks that choosing entry 4 stops the game loop and
 * requests that URL.
 */
package game;

import static game.Game.*;
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** With URL_ECAP_GMG in the JAD the more-games entry opens the link and ends. */
public class MoreGamesTest {

    /**
     * Written by the proxy and polled by the wait loop, so volatile makes the write visible across
     * threads.
     */
    static volatile String requested;

    @Test
    public void moreGamesEntryOpensTheUrlAndEndsTheMidlet() throws Exception {
        start("src/test/resources/moregames.jad");
        toMainMenu(true);
        final MicroEmulator platform = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            requested = (String) args[0];
                            return Boolean.FALSE;
                        }
                        // Every other call goes to the real emulator saved above.
                        return method.invoke(platform, args);
                    }
                }));
        // Four steps right reach entry 4, which the menu offers only because this JAD sets the
        // URL.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(4, canvas.menuEntry);
        press(FIRE);
        assertFalse(canvas.running);
        // Polls up to 100 times at 20 ms, since the request may come after running is already
        // false.
        for (int i = 0; i < 100 && requested == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("http://localhost/games", requested);
    }
}
