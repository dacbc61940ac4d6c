/*
 * Loading scene that draws a framed progress bar from three images it loads in its own
 * constructor. On update, it starts an ImageLoaderThread if a non-empty list was given through
 * setPendingImages. The bar's fill image is clipped to a width proportional to progress. Static
 * helpers take the scene as an argument, so other classes can set progress and read the next-scene
 * argument. Screen positions come from Config.loadingLayout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LoadingScreen类
 * 该类处理的游戏画面会显示进度条，并且会启动后台线程加载相关图像
 */
public final class LoadingScene extends Screen {

    /**
     * 载入画面自身使用的图像名称
     */
    private String[] imageNamesDefault = new String[] {
        "/ld01.png",
        "/ld02.png",
        "/loading.png",
    };

    /**
     * 图像
     * 按上面名称的顺序排列
     */
    private Image[] images = null;

    /**
     * 本次载入的图像名称
     */
    private String[] pendingImages = null;

    /**
     * 下一画面
     */
    private Screen nextScene = null;

    /**
     * 下一画面的初始化参数
     */
    private Object nextSceneArg = null;

    /**
     * 进度(0-100)
     */
    private int progress = 0;

    /** 待加载的资源图像列表 */
    String[] imagePaths = null;

    /**
     * 构造函数
     */
    public LoadingScene() {
        // Each image is loaded on its own. A missing file adds its message and path to
        // GameScreen2.errorLog and leaves a null slot, which getImage2 later treats as not found.
        if (null != imageNamesDefault) {
            this.images = new Image[this.imageNamesDefault.length];
            for (int i = 0; i < imageNamesDefault.length; i++) {
                try {
                    images[i] = Image.createImage(imageNamesDefault[i]);
                } catch (Exception e) {
                    GameScreen2.errorLog.addElement(e.getMessage()
                            + "#-->" + imageNamesDefault[i]);
                }
            }
        }
    }

    protected final void paint(Graphics g) {        
        // A scene in state 2 draws nothing at all, not even its background.
        if (this.getState() == 2) {
            return;
        }

        // 绘制背景
        super.fillBackground(g, 0);

        // 绘制界面框架
        super.drawImage(g, this.getImage2("/loading.png"), Config.loadingLayout[0], Config.loadingLayout[1],
                Graphics.TOP | Graphics.LEFT);

        // 绘制进度条
        super.drawImage(g, this.getImage2("/ld01.png"), Config.loadingLayout[2], Config.loadingLayout[3],
                Graphics.TOP | Graphics.LEFT);

        // Entries 0-1 position the frame image, 2-3 the empty bar and 4-5 the fill, all as
        // top-left corners.
        int startx = Config.loadingLayout[4], starty = Config.loadingLayout[5];

        // 绘制进度条进度
        int w = getImage2("/ld02.png").getWidth();
        // The fill length scales the fill image's width by the percentage using integer division:
        // a 120-pixel image at progress 45 gives 120*45/100 = 54 pixels, and the clip then shows
        // only that left part.
        int len = w * getProgress(this) / 100;
        g.setClip(startx, starty, len, getImage2("/ld02.png").getHeight());
        super.drawImage(g, this.getImage2("/ld02.png"), startx, starty,
                Graphics.TOP | Graphics.LEFT);
    }

    protected final void update() {
        // 重置变量
        progress = 0;
        // Each update restarts progress at 0 and copies the pending list into the package-visible
        // imagePaths. No thread starts for a null or empty list, and progress then stays at 0.
        this.imagePaths = this.pendingImages;

        // 启动后台线程真正开始进行加载工作
        if (null != this.imagePaths && this.imagePaths.length > 0) {
            ImageLoaderThread loaderThread = new ImageLoaderThread(this);
            loaderThread.start();
        }
    }

    protected final void initialize() {
    }

    /**
     * 根据图像名得到图像数组索引
     * @param name 图像名称
     * @return 图像的数组索引,否则返回-1
     */
    private final int indexOfImage(String name) {
        // Returns -1 when the arrays have been cleared by unload or differ in length. An entry
        // matches only if it loaded and its lowercased name equals name exactly, so lookups must
        // pass the lowercase path.
        if (null == this.imageNamesDefault || null == this.images
                || this.imageNamesDefault.length != this.images.length) {
            return -1;
        }

        for (int i = 0; i < this.imageNamesDefault.length; i++) {
            if (null != this.images[i]
                    && this.imageNamesDefault[i].toLowerCase().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取指定名称的图像
     * @param fileName 图像名称
     * @return 图像
     */
    private Image getImage2(String fileName) {
        int i;
        Image image;

        image = null;

        // filename has no extension, then add the extension .png
        String path = fileName;
        // A name with no ".png" anywhere in it gets the suffix appended, so "/ld01" and
        // "/ld01.png" find the same entry.
        if (path.indexOf(".png") < 0) path += ".png";
        i = this.indexOfImage(path);

        if (i >= 0) {
            image = this.images[i];
        }

        // A miss is logged on every call, and null is returned to the caller.
        if (image == null) {
            GameScreen2.errorLog.addElement("Pic is null:" + fileName);
        }

        return image;
    }

    /**
     * After unload, both arrays are null, so indexOfImage returns -1 for every name.
     */
    protected final void unload() {
        // 图像
        imageNamesDefault = null;
        int i = 0;
        for (; null != images && i < images.length; i++) {
            images[i] = null;
        }
        images = null;
    }

    public final void setPendingImages(String[] imageNames) {
        this.pendingImages = imageNames;
    }

    public final Screen getNextScene() {
        return nextScene;
    }

    public final void setNextScene(Screen nextScene) {
        this.nextScene = nextScene;
    }

    public final void setNextSceneArg(Object o) {
        this.nextSceneArg = o;
    }

    /**
     * These helpers are static and take the scene explicitly; progress is not clamped here, so the
     * 0-100 range is left to the caller.
     */
    static int setProgress(LoadingScene loadingScreen, int p) {
        loadingScreen.progress = p;
        return p;
    }

    static int getProgress(LoadingScene loadingScreen) {
        return loadingScreen.progress;
    }

    static Object getNextSceneArg(LoadingScene loadingScreen) {
        return loadingScreen.nextSceneArg;
    }
}
