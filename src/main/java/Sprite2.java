/*
 * Animated sprite built from a list of frame image names, a position used as the image centre,
 * optional per-frame delays and an optional circle or rectangle collision shape. Images are
 * fetched by name from a Screen at draw time. drawAndAdvance plays the frames once and reports
 * when they are done, while draw and drawRotated loop back to frame 0. Collision offsets are
 * measured from the top-left of the first frame's box, which is centred on x,y. collidesWith
 * converts both shapes to screen coordinates before testing rectangle, circle or mixed overlap.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵类，包括精灵的图像、坐标、碰撞区域的信息和绘制等的方法
 * Sprite class includes methods of handling sprite's image, position, collision shapes and so on
 */
public class Sprite2 {

    /**
     * 精灵图像名称数组，按精灵图像的绘制次序依次排列
     */
    private String[] frameNames = null;

    /**
     * 当前帧索引值
     */
    private byte frameIndex = 0;

    /**
     * 用于控制精灵动画速度的延迟数组，同frameNames一一对应
     */
    private byte[] frameDelays = null;

    /**
     * 每一帧已停留的次数，用于与frameDelays[i]比较判断是否需要前进到下一帧
     */
    private byte[] frameCounters = null;

    /**
     * 精灵X轴坐标值
     */
    private int x;

    /**
     * 精灵y轴坐标值
     */
    private int y;

    /**
     * 从frameNames[0]图像得到的宽度
     */
    private int cachedWidth;

    /**
     * 从frameNames[0]图像得到的高度
     */
    private int cachedHeight;

    /**
     * 碰撞区域：长度为4时是矩形（x偏移, y偏移, 宽, 高），长度为3时是圆（x偏移, y偏移, 半径）
     */
    private int[] collisionShape = null;

    /**
     * 是否使用
     */
    private boolean enabled = true;

    /**
     * 用户参数
     */
    private Object userData = null;

    /**
     * 空构造函数
     */
    public Sprite2() {
    }

    /**
     * 构造函数
     * @param frameNames String数组  精灵图像名称数组
     */
    public Sprite2(String[] frameNames) {
        // Without delays, each drawing call that advances moves on by exactly one frame.
        this.frameNames = frameNames;
    }

    /**
     * 构造函数
     * @param frameNames String数组  精灵图像名称数组
     * @param frameDelays byte数组   精灵动画速度控制数组
     */
    public Sprite2(String[] frameNames, byte[] frameDelays) {
        // Null or mismatched arrays leave every field unset, just as the empty constructor does.
        if (frameNames == null || frameDelays == null
                || frameNames.length != frameDelays.length) {
            return;
        }

        this.frameNames = frameNames;
        this.frameDelays = frameDelays;
        // frameCounters[i] counts how many extra draws frame i has had so far; it is sized to
        // match the delays.
        this.frameCounters = new byte[frameDelays.length];
    }

    /**
     * 重置精灵当前索引和动画延迟参数
     *
     */
    public final void reset() {
        // Goes back to frame 0 and clears all counters; position, collision shape and enabled
        // state are kept.
        this.frameIndex = 0;
        if (null != this.frameCounters) {
            for (int i = 0; i < this.frameCounters.length; i++) {
                this.frameCounters[i] = 0;
            }
        }
    }

    /**
     * 绘制指定索引的帧
     * @param screen Screen     绘图操作对象
     * @param graphics Graphics    图形上下文
     * @param frameNo int      帧索引
     */
    public final void drawFrame(Screen screen, Graphics graphics, int frameNo) {
        // The clip is reset to the full 240x320 first, because earlier drawing may have narrowed
        // it. The given frame is drawn without changing frameIndex or the counters, and an index
        // past the end draws nothing.
        graphics.setClip(0, 0, 240, 320);
        if (frameNo >= this.frameNames.length) {
            return;
        }

        Image image = screen.getImage(this.frameNames[frameNo]);
        Screen.drawImageRotated(graphics, image, this.x, this.y, 0,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 绘制当前帧并前进到下一帧
     * 放对象不会更新坐标
     *
     * @param screen Screen  绘图和更新现场类
     * @param graphics Graphics  图形上下文
     * @return boolean    是否结束
     */
    public final boolean drawAndAdvance(Screen screen, Graphics graphics) {
        // A frame with delay d is drawn d+1 times. With delays {2,0}, frame 0 is drawn on three
        // calls, all returning false; frame 1 is then drawn once, and that call returns true.
        graphics.setClip(0, 0, 240, 320);

        // Once the last frame has been passed, later calls draw nothing and keep returning true
        // until reset.
        if (this.frameIndex < 0 || this.frameIndex >= this.frameNames.length) {
            return true;
        }

        Image image = screen.getImage(this.frameNames[this.frameIndex]);
        Screen.drawImageRotated(graphics, image, this.x, this.y, 0,
                Graphics.HCENTER | Graphics.VCENTER);

        // 进行帧前进计算
        // Move to next frame index.

        if (null != this.frameCounters && null != this.frameDelays) {
            if (this.frameCounters[this.frameIndex] < this.frameDelays[this.frameIndex]) {
                this.frameCounters[this.frameIndex]++;
                return false;
            } else {
                this.frameCounters[this.frameIndex] = 0;
                this.frameIndex++;
                return this.frameIndex >= this.frameNames.length;
            }
        } else {
            this.frameIndex++;
            return this.frameIndex >= this.frameNames.length;
        }
    }

    /**
     * 绘制当前帧
     * 放对象不会更新坐标
     *
     * @param s Screen 屏幕业务类
     * @param g Graphics 图形上下文
     */
    public final void draw(Screen s, Graphics g) {
        // A rotation of 0 draws the frame unchanged, so this always loops the animation.
        drawRotated(s, g, 0);
    }

    /**
     * 绘制当前帧，并前进帧为下次绘制做准备，到最后一帧后回到第一帧
     *
     * @param s Screen 屏幕业务类
     * @param g Graphics 图形上下文
     * @param rotation 传给Screen.drawImageRotated的参数
     */
    public final void drawRotated(Screen s, Graphics g, int rotation) {
        // After the last frame's delay runs out, the index wraps to 0, so with 3 frames and no
        // delays the order is 0,1,2,0,1 and so on. The rotation is passed straight to
        // Screen.drawImageRotated.
        g.setClip(0, 0, 240, 320);

        // 绘制精灵当前帧图像
        if (this.frameIndex < this.frameNames.length) {
            Image image = s.getImage(this.frameNames[this.frameIndex]);
            Screen.drawImageRotated(g, image, this.x, this.y, rotation,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        // 进行帧前进计算
        // Move to next frame index.

        if (null != this.frameCounters && null != this.frameDelays) {
            if (this.frameCounters[this.frameIndex] < this.frameDelays[this.frameIndex]) {
                this.frameCounters[this.frameIndex]++;
            } else {
                this.frameCounters[this.frameIndex] = 0;
                this.frameIndex++;
                if (this.frameIndex > this.frameNames.length - 1) {
                    this.frameIndex = 0;
                }
            }
        } else {
            this.frameIndex++;
            if (this.frameIndex > this.frameNames.length - 1) {
                this.frameIndex = 0;
            }
        }
    }

    /**
     * 碰撞检测
     * 支持矩形与矩形、圆与圆、圆与矩形之间的碰撞检测
     * 两个精灵都必须启用且都有碰撞区域，否则不碰撞
     *
     * @param s Screen
     * @param other Sprite
     * @return boolean
     */
    public final boolean collidesWith(Screen s, Sprite2 other) {
        // If either sprite is disabled, there is no collision.
        if (!isEnabled() || !other.isEnabled()) return false;

        // Both shapes are rebuilt in screen coordinates on each call; either is null when there is
        // no screen, no frames or no shape set.
        int[] thisShape = this.collisionShape(s);
        int[] thatShape = other.collisionShape(s);
        boolean collided = false;

        // 如果一个或者两个对象碰撞区域为空，则不进行碰撞检测
        if (null == thatShape || null == thisShape) {
            return false;
        }
        // The comparisons are strict, so edges that only touch do not count: x ranges 0-10 and
        // 10-20 give tx1=10 > ox0=10, which is false.
        if (thatShape.length == 4 && thisShape.length == 4) {
            int tx0 = thisShape[0];
            int ty0 = thisShape[1];
            int tx1 = thisShape[0] + thisShape[2];
            int ty1 = thisShape[1] + thisShape[3];

            int ox0 = thatShape[0];
            int oy0 = thatShape[1];
            int ox1 = thatShape[0] + thatShape[2];
            int oy1 = thatShape[1] + thatShape[3];
            collided = (tx1 > ox0 && tx0 < ox1) && (ty1 > oy0 && ty0 < oy1);
        } else if (thatShape.length == 3 && thisShape.length == 3) {
            int tx0 = thisShape[0];
            int ty0 = thisShape[1];
            int tr0 = thisShape[2];
            int tx1 = thatShape[0];
            int ty1 = thatShape[1];
            int tr1 = thatShape[2];

            // Squared distance is compared with the squared sum of the radii, which avoids a
            // square root. Centres 3 and 4 apart with radii 2 and 3 give 25 < 25, which is false,
            // so touching circles also miss.
            collided = (tx1 - tx0) * (tx1 - tx0) + (ty1 - ty0) * (ty1 - ty0) 
                    < (tr0 + tr1) * (tr0 + tr1);
        } else if (thatShape.length == 4 && thisShape.length == 3) {
            // Mixed cases always pass the circle first and the rectangle second, whichever sprite
            // owns each shape.
            collided = circleRectHit(thisShape[0], thisShape[1],
                    thisShape[2], thatShape[0], thatShape[1],
                    thatShape[2], thatShape[3]);
        } else if (thatShape.length == 3 && thisShape.length == 4) {
            collided = circleRectHit(thatShape[0], thatShape[1],
                    thatShape[2], thisShape[0], thisShape[1],
                    thisShape[2], thisShape[3]);
        }

        return collided;
    }

    /**
     * Null, or any length other than 3 or 4, is ignored and keeps the previous shape. The array
     * reference itself is stored, so the caller's later edits take effect.
     */
    public final void setCollisionShape(int[] collisionShape) {
        if (null != collisionShape
                && (collisionShape.length == 3 || collisionShape.length == 4)) {
            this.collisionShape = collisionShape;
        }
    }

    public final Object getUserData() {
        return this.userData;
    }

    public final void setUserData(Object userdata) {
        this.userData = userdata;
    }

    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setFrameNames(String[] frameNames) {
        this.frameNames = frameNames;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean b) {
        this.enabled = b;
    }

    /**
     * 得到整个对象的碰撞区域，数组形式，坐标已换算为屏幕坐标
     * @param s Screen    屏幕操作类
     * @return int[]   碰撞区域
     */
    private int[] collisionShape(Screen s) {
        if (null == s || null == this.frameNames) {
            return null;
        }

        int[] shape = null;
        // Only the first two entries are moved to screen space; size or radius is copied
        // unchanged. A 20x30 sprite at (100,50) with rectangle {2,3,16,24} gives {100-10+2,
        // 50-15+3, 16, 24} = {92, 38, 16, 24}.
        if (null != this.collisionShape && (this.collisionShape.length == 3 || this.collisionShape.length == 4)) {
            shape = new int[this.collisionShape.length];
            System.arraycopy(this.collisionShape, 0, shape, 0, shape.length);
            shape[0] = x - (this.getWidth(s) >> 1) + this.collisionShape[0];
            shape[1] = y - (this.getHeight(s) >> 1) + this.collisionShape[1];
        }

        return shape;
    }

    /**
     * 获得精灵的默认宽度（第一帧图像的宽度）
     * @param s Screen  屏幕操作对象
     * @return int 精灵的默认宽度
     */
    public final int getWidth(Screen s) {
        // The width is read from frame 0 once and cached, with 0 meaning not yet read.
        // setFrameNames does not clear the cached value.
        if (this.cachedWidth != 0) return this.cachedWidth;

        System.out.println("{{{{{{" + this.frameNames[0]);
        this.cachedWidth = s.getImage(this.frameNames[0]).getWidth();
        return this.cachedWidth;
    }

    /**
     * 获得精灵的默认高度（第一帧图像的高度）
     * @param s Screen  屏幕操作对象
     * @return int 精灵的默认高度
     */
    public final int getHeight(Screen s) {
        if (this.cachedHeight != 0) return this.cachedHeight;

        this.cachedHeight = s.getImage(this.frameNames[0]).getHeight();
        return this.cachedHeight;
    }

    /**
     * 圆(cx, cy, r)与矩形(x, y, w, h)的碰撞检测
     */
    private boolean circleRectHit(int cx, int cy, int r,
            int x, int y, int w, int h) {
        // A negative size or radius gives no hit. The rectangle is then turned into its centre and
        // half-extents.
        if (r < 0 || w < 0 || h < 0) return false;

        int w2 = w >> 1, h2 = h >> 1;
        x += w2;
        y += h2;

        int border_x = w2 + r;
        int border_y = h2 + r;

        int dist_x = abs(x - cx);
        int dist_y = abs(y - cy);

        // Within the rectangle's half-width, a hit needs only vertical distance up to half-height
        // plus radius. Within the wider band, a hit follows from vertical distance up to
        // half-height; otherwise the corner test below decides.
        if (dist_x <= w2) {
            if (dist_y <= border_y) return true;

            return false;
        } else if (dist_x <= border_x) {
            if (dist_y <= h2) return true;

            if (dist_y <= border_y) {
                // Corner test, measured from the nearest corner: a 10x10 box at (0,0) and a circle
                // at (12,12) with r 3 give dist 7,7, then xx=yy=2, and 8 <= 9 counts as a hit.
                int xx = dist_x - w2;
                int yy = dist_y - h2;
                if (xx * xx + yy * yy <= r * r) return true;

                return false;
            }

            return false;
        }

        return false;
    }

    private static int abs(int j) {
        return (j <= 0) ? (0 - j) : j;
    }
}
