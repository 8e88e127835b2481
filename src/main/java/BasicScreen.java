import javax.microedition.lcdui.Graphics;

/**
 * A screen driven by GameCanvas: update once a frame, paint after it, and hear when the canvas is
 * shown again or hidden by the host.
 */
public interface BasicScreen {

    void update();

    void paint(Graphics graphics);

    void onShow();

    void onHide();
}
