package jex.jexcalendar;

import android.graphics.PointF;

/*
** 座標変換関係クラス
 */
public class Coord
{
    /**
     * 拡大・縮小倍率をかけた位置に変換する
     *
     * @param x 変換前のx座標
     * @param y 変換前のy座標
     * @param scale 拡大/縮小する倍率
     * @return  float型座標
     */
    public static final PointF expand(final float x, final float y,
                                        final float scale)
    {
        // Scales both axes by the same factor. For example, (10, 20) at scale 1.5 gives (15, 30).
        return new PointF(x * scale, y * scale);
    }

    /**
     * 拡大・縮小倍率をかけた位置に変換する
     *
     * @param p 変換前位置を保持したPointF型
     * @param scale 拡大/縮小する倍率
     * @return  float型座標
     */
    public static final PointF expand(final PointF p, final float scale)
    {
        return expand(p.x, p.y, scale);
    }

    /**
     * 拡大・縮小倍率を割り引いた位置に変換する
     *
     * @param x 変換前のx座標
     * @param y 変換前のy座標
     * @param scale 拡大/縮小する倍率
     * @return  float型座標
     */
    public static final PointF shrink(final float x, final float y,
                                        final float scale)
    {
        // This undoes expand for the same scale: (15, 30) at scale 1.5 gives (10, 20). Float
        // division by a scale of 0 gives infinity or NaN rather than throwing.
        return new PointF(x / scale, y / scale);
    }

    /**
     * 拡大・縮小倍率を割り引いた位置に変換する
     *
     * @param p 変換前位置を保持したPointF型
     * @param scale 拡大/縮小する倍率
     * @return  float型座標
     */
    public static final PointF shrink(final PointF p, final float scale)
    {
        return shrink(p.x, p.y, scale);
    }

    /**
     * 変換前の座標にウェイトを加えて表示上の座標に変換する
     *
     * @param x 変換前のx座標
     * @param y 変換前のy座標
     * @param weight_x 変換のためのウェイトx
     * @param weight_y 変換のためのウェイトy
     * @return  float型座標
     */
    public static final PointF toView(float x, float y,
                                      float weight_x, float weight_y)
    {
        // Only shifts by the offset, with no scaling. Apply expand or shrink first if the offset
        // is meant in scaled units.
        return new PointF(x + weight_x, y + weight_y);
    }

    public static final PointF toView(final PointF p, final float weight_x,
                                      final float weight_y)
    {
        return toView(p.x, p.y, weight_x, weight_y);
    }

    public static final PointF toView(final PointF p, final PointF w)
    {
        return toView(p.x, p.y, w.x, w.y);
    }

}
