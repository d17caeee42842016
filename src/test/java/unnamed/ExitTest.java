package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.jalrero.Main;

/** Runs in a JVM of its own (see pom.xml), since the MIDlet does not come back. */
public class ExitTest {

    @Test
    public void starInTheMenuStopsTheLoopAndDestroysTheMidlet() {
        start();
        press('*');
        waitFor("the MIDlet destroyed", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
        assertFalse(canvas.running);
    }
}
