/*
 * Launches the game: the first startApp stores this MIDlet plus a new canvas, font and sound
 * engine in SystemData, picks the start variant from the Demo-Type property, and requests a
 * repaint. Each paint call on the canvas schedules the next one, so that first repaint starts the
 * frame loop. pauseApp clears input and sets the pause flag before telling the canvas. A later
 * startApp clears the flag and tells the canvas the screen is shown again. The last two methods
 * pass a URL to the platform.
 */
import javax.microedition.midlet.MIDlet;

public class CombineDemo extends MIDlet {

    public void startApp() {
        try {
            // gameCanvas is null only on first launch, so a resume runs the else branch and
            // nothing is rebuilt.
            if (SystemData.gameCanvas == null) {
                SystemData.midlet = this;
                SystemData.gameCanvas = new GameCanvas();
                // The GameCanvas constructor creates SystemData.gameFont, so load must come after
                // it.
                SystemData.gameFont.load();
                SystemData.sound = new SoundEngine();
                try {
                    String demoType = this.getAppProperty("Demo-Type");
                    // -1 means no preset variant. An unrecognized value leaves startVariant
                    // unchanged.
                    if (demoType == null || demoType.equals("")) {
                        SystemData.startVariant = -1;
                    }
                    else if (demoType.equals("PAC-MAN")) {
                        SystemData.setVariant(0);
                        SystemData.startVariant = SystemData.variant;
                    }
                    else if (demoType.equals("Ms. PAC-MAN")) {
                        SystemData.setVariant(1);
                        SystemData.startVariant = SystemData.variant;
                    }
                }
                catch (Exception ex) {
                    SystemData.startVariant = -1;
                }
                SystemData.gameCanvas.repaint();
            }
            else {
                SystemData.paused = false;
                SystemData.gameCanvas.notifyScreenShown();
            }
        }
        catch (Exception ex) {}
        catch (Error error) {}
    }
    
    public void pauseApp() {
        try {
            // Input is cleared so a key held while suspending doesn't stay down after resume.
            SystemData.pendingKey = 0;
            SystemData.keyState = 0;
            SystemData.paused = true;
            SystemData.gameCanvas.notifyScreenHidden();
        }
        catch (Exception ex) {}
        catch (Error error) {}
    }
    
    public void destroyApp(final boolean unconditional) {
    }
    
    public void openCarrierExtras() {
        try {
            if (this.platformRequest("http://wap.extras.example/fuel/enduser/endUserWMLDir?categoryID=2210")) {
                // platformRequest returns true when the request can only be served after the
                // MIDlet exits, so the app ends itself then.
                this.notifyDestroyed();
            }
        }
        catch (Exception ex) {}
    }
    
    public void buyFullVersion(final int variant) {
        // Variant 0 reads one purchase property and any other value reads the other. If reading
        // the property fails, the request is abandoned.
        String url = null;
        if (variant == 0) {
            try {
                url = this.getAppProperty("Buy-Full-PAC-URL");
            }
            catch (Exception ex) {
                return;
            }
        }
        else {
            try {
                url = this.getAppProperty("Buy-Full-Ms-PAC-URL");
            }
            catch (Exception ex) {
                return;
            }
        }
        try {
            if (this.platformRequest(url)) {
                // Stops paint from scheduling further frames before the MIDlet is destroyed.
                SystemData.gameCanvas.repaintPaused = true;
                this.notifyDestroyed();
                this.destroyApp(false);
            }
        }
        catch (Exception ex) {}
    }
}
