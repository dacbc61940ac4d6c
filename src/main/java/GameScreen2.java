/*
 * Full-screen canvas that holds one current Screen at a time, drives it from a frame loop and
 * passes key and pointer input to it. run asks for a repaint, waits until that repaint has
 * finished, then sleeps for whatever remains of frameDelayMs. paint draws the scene either
 * straight into the canvas graphics or into a 240x320 back buffer, which it then copies to the
 * screen. Scene changes go through the static switchScene, which can first empty the shared image
 * cache and then runs the new scene's update. The paused flag is set by pause/resume and by
 * hideNotify/showNotify, and it gates both frame drawing and input handling.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面管理类，画面绘制入口在此类的paint方法中，
 * 此外，游戏画面的循环控制也从该画面类启动（run方法），
 * 当前场景的绘制和更新由paint方法依次调用
 */
public final class GameScreen2 extends FullCanvas implements Runnable {

    /**
     * backbuffer缓冲图像
     */
    private Image backBuffer = null;

    /**
     * 画面是否暂停
     * 画面被隐藏时paused为true，此时不执行repaint工作
     */
    private volatile boolean paused = true;

    /**
     * 游戏循环是否继续运行
     */
    private volatile boolean running = true;

    /**
     * 图形上下文
     */
    private Graphics graphics = null;

    /**
     * 0   -   画布自带双缓冲
     * 1   -   使用MIDP图像作为缓冲
     * 2   -   使用DirectGraphics旋转绘制缓冲图像
     */
    private byte bufferMode = 0;

    /**
     * 画面每帧的延时
     */
    private int frameDelayMs = 100;

    /**
     * 当前画面
     */
    private static Screen currentScene = null;

    /**
     * 图像Hashtable缓存
     */
    static Hashtable cache = new Hashtable();

    /**
     * 声音管理
     */
    static SoundManager soundManager = SoundManager.getInstance();

    /**
     * 错误记录
     */
    static Vector errorLog = new Vector();

    /**
     * 图像名称索引
     */
    private String[] imageNames = null;

    /**
     * 字体
     */
    private Font font = Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
            javax.microedition.lcdui.Font.STYLE_PLAIN,
            javax.microedition.lcdui.Font.SIZE_SMALL);

    private int panelType = 0;

    private int versionInfo = 0;

    private int debugMode = 0;

    private String lastError = "";

    /**
     * 构造函数
     */
    public GameScreen2() {
        this.setFullScreenMode(true);
        // The class switches to its own image buffer (mode 1) only when the platform reports no
        // built-in double buffering; nothing in this class selects mode 2.
        if (!this.isDoubleBuffered()) {
            this.bufferMode = 1;
        }
        
        if (bufferMode > 0) {
            try {
                // A failed creation is swallowed and leaves backBuffer null, so paint falls back
                // to drawing directly with the canvas graphics.
                backBuffer = Image.createImage(240, 320);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 游戏画面绘制入口
     * @param g Graphics  图形上下文
     */
    protected final void paint(Graphics g) {        
        // graphics is fetched again every frame; with a back buffer, all scene drawing goes
        // off-screen and is copied by the switch below.
        if (null != backBuffer) {
            graphics = backBuffer.getGraphics();
        } else if (null == backBuffer) {
            graphics = g;
        }

        // initial screen
        if (null == currentScene) {
            // On the first paint with no scene, a GameScreen built with 1 is installed and nothing
            // is drawn in that frame; the scene first appears on the next repaint.
            switchScene(new GameScreen(1), null, true);
        } else {
            // do paint
            try {
                // The scene is painted and then initialize is called, in that order, on every
                // frame. An exception from either call is kept only as its message in lastError,
                // so a failing scene does not stop the loop.
                currentScene.paint(graphics);
                currentScene.initialize();
            } catch (Exception e) {
                lastError = e.getMessage();
            }
        }
                
        // Use double buffering
        if (null != backBuffer) {
            // Mode 1 copies the buffer unchanged inside a 240x320 clip; mode 2 draws it rotated by
            // 90 degrees through the Nokia DirectGraphics API, inside a clip whose width and
            // height are swapped to 320x240.
            switch (bufferMode) {
                case 1:
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.setClip(0, 0, 320, 240);
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    dg.drawImage(backBuffer, 0, 0,
                            Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
                    break;
            }
        }
    }

    /**
     * 游戏画面循环入口
     */
    public final void run() {
        long beginT = 0, endT = 0;
        int timeTook = 0;

        // The loop ends only after stop clears running; while paused, iterations draw nothing
        // until resume or showNotify clears the flag.
        while (running) {
            if (!paused) {
                try {
                    // paint the current frames
                    beginT = System.currentTimeMillis();
                    this.repaint();
                    // serviceRepaints blocks until paint has run, so the measured time covers the
                    // full frame draw.
                    this.serviceRepaints();

                    endT = System.currentTimeMillis();
                    timeTook = (int) (endT - beginT);

                    // The clamp keeps the sleep from going negative: with frameDelayMs 100, a 30
                    // ms frame sleeps 70 ms, while a 140 ms frame is clamped to 100 and sleeps 0.
                    if (timeTook > frameDelayMs) {
                        timeTook = frameDelayMs;
                    }
                    // Any exception here, including an interrupted sleep, is ignored and the loop
                    // carries on.
                    Thread.sleep(frameDelayMs - timeTook);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Key events reach the scene only when not paused and only once a scene exists; a release is
     * passed to clearKey with the same key code.
     */
    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        if (!paused) {
            if (null != currentScene) currentScene.handleKey(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        if (!paused) {
            if (null != currentScene) currentScene.clearKey(keyCode);
        }
    }

    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    /**
     * Only presses are forwarded to the scene; drags and releases go only to the superclass.
     */
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        if (!paused) {
            if (null != currentScene) {
                currentScene.pointerPressed(x, y);
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }
    
    /**
     * Gives the scene its attachment, runs its update and only then makes it current, returning
     * true. A null scene, or an exception from the cache purge, setAttachment or update, returns
     * false and keeps the previous scene. With a null scene and clearRecentCache true, the cache
     * is still emptied.
     */
    public static boolean switchScene(Screen scene, Object attachment, boolean clearRecentCache) {
        boolean flag = false;        
        try {
            // clear cache
            if (clearRecentCache) clearCache();

            if (scene != null) {
                scene.setAttachment(attachment);
                // 初始化场景的数据
                scene.update();
                currentScene = scene;
                scene = null;
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    /**
     * 清理Hashtable，并且调用System.gc()
     */
    protected static void clearCache() {        
        // Holds the cache's monitor for the whole purge, and requests System.gc only when the
        // cache had entries.
        synchronized (cache) {
            if (null != cache && cache.size() > 0) {
                for (Enumeration en = cache.keys(); en.hasMoreElements(); ) {
                    String k = (String) en.nextElement();
                    cache.remove(k);
                }

                // call GC
                System.gc();
            }
        }
    }

    /**
     * pause, resume and stop only flip volatile flags read by run and the input handlers; nothing
     * in this class sets running back to true, so a stopped loop does not restart.
     */
    protected final void pause() {
        paused = true;
    }

    protected final void resume() {
        paused = false;
    }

    protected final void stop() {
        running = false;
    }

    /**
     * Hiding the canvas pauses drawing and input and, when Config.soundOn is set, stops sound.
     * showNotify reverses both, so becoming visible again resumes the loop even if pause had been
     * called earlier.
     */
    protected final void hideNotify() {
        super.hideNotify();
        paused = true;
        if (null != soundManager && Config.soundOn) {
            soundManager.stop();
        }
    }

    protected final void showNotify() {
        super.showNotify();
        paused = false;
        if (null != soundManager && Config.soundOn) {
            soundManager.play();
        }
    }
}
