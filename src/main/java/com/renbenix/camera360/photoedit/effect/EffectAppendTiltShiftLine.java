/*
 * Describes a tilt-shift blur band by a normalized center point, an angle, a band width and a
 * falloff. It renders them in one of two formats: a guassFrame/tiltShiftLineParam string for JPG
 * and a direct/centerbl/sizebl string otherwise. toJson and getEffectAppendParam both call
 * redressValue first, which corrects the fields in place, so out-of-range values from the setters
 * or from build are replaced before they are emitted. Rotation is handled by remapping the center
 * and the angle for 90, 180 and 270. setBgRect supplies the background size that scales width and
 * falloff in the JPG string.
 */
package com.renbenix.camera360.photoedit.effect;

import android.graphics.PointF;

import com.renbenix.camera360.effect.model.entity.Effect;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectAppendTiltShiftLine extends EffectAppend {

    /**
     * Center in normalized image coordinates; redressValue resets either component outside [0,1]
     * to 0.5.
     */
    private PointF centerPoint = new PointF(0.5f, 0.5f);
    private int degree = 90;
    private float width = 0.2f;
    private float progressive = 0.25f;

    /**
     * Background size in pixels. Zero means unknown, and the JPG string then uses a fixed scale.
     */
    private int bgW = 0;
    private int bgH = 0;
    private static final String X = "x";
    private static final String Y = "y";
    private static final String DEGREE = "degree";
    private static final String PROG = "prog";
    private static final String WIDTH = "width";

    protected EffectAppendTiltShiftLine() {

    }

    /**
     * Starts from the field defaults, and a null json returns them unchanged. If a key is missing
     * or the JSON is invalid, fields set before the exception keep their parsed values and the
     * rest keep their defaults.
     */
    public static EffectAppendTiltShiftLine build(String json) {
        EffectAppendTiltShiftLine efa = new EffectAppendTiltShiftLine();
        if (json != null) {
            try {
                JSONObject jo = new JSONObject(json);
                efa.setCenterPoint((float) jo.getDouble(X), (float) jo.getDouble(Y));
                efa.setDegree(jo.getInt(DEGREE));
                efa.setProgressive((float) jo.getDouble(PROG));
                efa.setWidth((float) jo.getDouble(WIDTH));
            } catch (JSONException e) {
            }
        }
        return efa;
    }

    public void setBgRect(int w, int h) {
        this.bgW = w;
        this.bgH = h;
    }

    /**
     * Replaces the PointF object rather than mutating the existing one.
     */
    public void setCenterPoint(float x, float y) {
        this.centerPoint = new PointF(x, y);
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setProgressive(float progressive) {
        this.progressive = progressive;
    }

    @Override
    public String toJson() {
        // Correcting first means the written JSON never holds a center outside [0,1], a width or
        // falloff outside [0.001,1], or a degree outside [0,360).
        redressValue();
        JSONObject jo = new JSONObject();
        String json = null;
        try {
            jo.put(X, centerPoint.x);
            jo.put(Y, centerPoint.y);
            jo.put(DEGREE, degree);
            jo.put(WIDTH, width);
            jo.put(PROG, progressive);
            json = jo.toString();
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public EffectAppendTiltShiftLine makeCopy() {
        EffectAppendTiltShiftLine result;
        try {
            result = (EffectAppendTiltShiftLine) super.clone();
        } catch (CloneNotSupportedException e) {
            // The fallback yields default values, not those of the object being copied.
            result = new EffectAppendTiltShiftLine();
        }
        return result;
    }

    @Override
    public String getEffectAppendParam(boolean JPG, int picRotation, Effect effect) {
        redressValue();
        StringBuilder sb = new StringBuilder();
        // The JPG string starts with a fixed Gaussian frame setting, followed by the center and
        // angle remapped for the picture's rotation.
        if (JPG) {
            sb.append(
                    "guassFrame=<PyramidLevel>2</PyramidLevel><StandLength>500</StandLength>" +
                            "<StandAmount>5</StandAmount>;tiltShiftLineParam1=");
            // At 180 the center becomes (1 - y, x) and the angle is passed unchanged.
            if (picRotation == 180) {
                sb.append(1 - centerPoint.y)
                        .append(',').append(centerPoint.x)
                        .append(";tiltShiftLineParam2=").append(degree);
            } else if (picRotation == 90) {
                // At 90 and 270 the angle is turned by 270 mod 360; for example 90 becomes 0 and 0
                // becomes 270.
                sb.append(centerPoint.x).append(',').append(centerPoint.y)
                        .append(";tiltShiftLineParam2=")
                        .append((degree + 270) % 360);
            } else if (picRotation == 270) {
                sb.append(1 - centerPoint.x).append(',').append(1 - centerPoint.y)
                        .append(";tiltShiftLineParam2=")
                        .append((degree + 270) % 360);
            } else {
                // Rotation 0, or any unlisted value, writes the center as (y, 1 - x) with the
                // angle unchanged. A center of (0.3, 0.6) writes about 0.6,0.7.
                sb.append(centerPoint.y).append(',').append(1 - centerPoint.x)
                        .append(";tiltShiftLineParam2=").append(degree);
            }

            sb.append(',');
            // default scale when the background size is unknown
            float halfL = 0.7071067f;
            // A vertical angle (90 or 270 after correction) divides the height by the diagonal,
            // any other angle the width. A 400x300 background at 90 degrees gives 300 / 500 = 0.6.
            if (bgW > 0 && bgH > 0) {
                if (degree % 180 == 90) {
                    halfL = (float) bgH / (float) Math.hypot(bgH, bgW);
                } else {
                    halfL = (float) bgW / (float) Math.hypot(bgH, bgW);
                }
            }
            // Writes half the scaled width, then the scaled falloff. Width 0.2 and falloff 0.25
            // with halfL 0.6 give 0.06 and 0.15.
            sb.append((this.width * halfL) / 2)
                    .append(',')
                    .append(this.progressive * halfL);
            return sb.toString();
        } else {

            // direct=0;centerbl=50;sizebl=40;tsblurlv=1;tstype=0; tscolor=2;tsstep=30
            // centerbl 中心点坐标(百分比)
            // sizebl 线宽
            if (degree % 90 != 0) {
                // Angles not on a multiple of 90 collapse to horizontal. The field itself is
                // overwritten, so a later toJson also saves 0.
                degree = 0;
            }
            // Each rotation picks direct=0 or 1 from whether the band is horizontal (0 or 180). It
            // then writes x or y as a rounded percent, taken as 100 minus that percent for some
            // rotations.
            int centerblValue;
            if (picRotation == 90) {
                if (degree == 0 || degree == 180) {
                    sb.append("direct=**1**".replace("*", ""))
                            .append(';');
                    centerblValue = (int) (centerPoint.x * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                } else {
                    sb.append("direct=**0**".replace("*", ""))
                            .append(';');
                    centerblValue = (int) (centerPoint.y * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                }
            } else if (picRotation == 180) {
                if (degree == 0 || degree == 180) {
                    sb.append("direct=**0**".replace("*", ""))
                            .append(';');
                    centerblValue = (int) (centerPoint.x * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                } else {
                    sb.append("direct=**1**".replace("*", ""))
                            .append(';');
                    centerblValue = 100 - (int) (centerPoint.y * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                }
            } else if (picRotation == 270) {
                if (degree == 0 || degree == 180) {
                    sb.append("direct=**1**".replace("*", ""))
                            .append(';');
                    centerblValue = 100 - (int) (centerPoint.x * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                } else {
                    sb.append("direct=**0**".replace("*", ""))
                            .append(';');
                    centerblValue = 100 - (int) (centerPoint.y * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                }
            } else {
                // Rotation 0, or any other value, makes a horizontal band use 100 minus x; x = 0.3
                // gives 100 - (int) 30.5 = 70.
                if (degree == 0 || degree == 180) {
                    sb.append("direct=**0**".replace("*", ""))
                            .append(';');
                    centerblValue = 100 - (int) (centerPoint.x * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                } else {
                    sb.append("direct=**1**".replace("*", ""))
                            .append(';');
                    centerblValue = (int) (centerPoint.y * 100 + 0.5f);
                    sb.append("centerbl=").append(centerblValue);
                }
            }
            // Rounds the width to a percent: 0.2 gives (int) 20.5 = 20.
            int sizeBLValue = (int) (width * 100 + 0.5f);
            sb.append(';').append("sizebl=").append(sizeBLValue);
            // The remaining entries are fixed; each replace only strips asterisks, so this one
            // yields tsblurlv=1.
            sb.append(';').append("tsblurlv=**1**".replace("*", ""));
            sb.append(';').append("tstype=**0**".replace("*", ""));
            sb.append(';').append("tscolor=**2**".replace("*", ""));
            sb.append(';').append("tsstep=**30**".replace("*", ""));
            return sb.toString();
        }
    }

    /**
     * Mutates the fields in place and runs before every output.
     */
    private void redressValue() {
        if (centerPoint == null) {
            centerPoint = new PointF(0.5f, 0.5f);
        }
        if (centerPoint.x > 1 || centerPoint.x < 0) {
            centerPoint.x = 0.5f;
        }
        if (centerPoint.y > 1 || centerPoint.y < 0) {
            centerPoint.y = 0.5f;
        }

        // Reduces large angles; for example 450 becomes 90.
        while (degree >= 360) {
            degree = degree % 360;
        }

        // Raises negative angles; for example -30 becomes 330.
        while (degree < 0) {
            degree += 360;
        }

        // A width below 0.001 or above 1 returns to 0.2. An out-of-range falloff becomes 0.05, not
        // its 0.25 field default.
        if (width > 1 || width < 0.001f) {
            width = 0.2f;
        }
        if (progressive > 1 || progressive < 0.001f) {
            progressive = 0.05f;
        }
    }
}
