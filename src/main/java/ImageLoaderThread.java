/**
 * Loads a loading scene's images into the shared cache one by one, moving its progress bar, then
 * makes its next scene current.
 */
final class ImageLoaderThread extends Thread {

    private final LoadingScene scene;

    ImageLoaderThread(LoadingScene loadingScene) {
        scene = loadingScene;
    }

    public final void run() {
        Screen next = scene.getNextScene();
        String[] paths = scene.imagePaths;
        for (int i = 0; i < paths.length; i++) {
            // Loads under "pic_" + name and, as the last step, puts the next scene in state 2,
            // the only state in which it draws and updates.
            next.loadResources(new String[] {paths[i]});
            // Integer percentages. With 3 paths the bar reads 33, 66 and 100, and the last step is
            // always 100.
            LoadingScene.setProgress(scene, (i + 1) * 100 / paths.length);
        }
        // The cache just filled is kept.
        GameScreen2.switchScene(next, LoadingScene.getNextSceneArg(scene), false);
    }
}
