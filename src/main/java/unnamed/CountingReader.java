/*
 * Forwards each camera frame to an analyzer, wrapped in a CameraImage that carries the fixed
 * rotation given at construction.
 */
package unnamed;

public final
class CountingReader
{
    public final Object countLock = new Object();
    public int imageCount;
    private final PluginHandler analyzer;
    private final int rotationDegrees;

    public CountingReader(PluginHandler analyzer, int rotationDegrees)
    {
        this.analyzer = analyzer;
        this.rotationDegrees = rotationDegrees;
    }

    public void forwardImage(ImageSource source)
    {
        // A new FrameInfo is made for each frame, every one reporting the same rotation.
        analyzer.analyzeImage(new CameraImage(source, new FrameInfo(rotationDegrees)));
    }
}
