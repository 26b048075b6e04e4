/*
 * Wraps one platform FaceDetector.Face and passes both calls on to it. getMidPoint fills the
 * caller's PointF instead of returning a new one, so one point can be reused.
 */
package com.meltatec.red.FaceRelevant;

import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * A face found in a picture: the distance between its eyes and the point between them.
 */
public class FaceResult {

    private final FaceDetector.Face face;

    public FaceResult(FaceDetector.Face face) {
        this.face = face;
    }

    public float eyesDistance() {
        return face.eyesDistance();
    }

    public void getMidPoint(PointF point) {
        face.getMidPoint(point);
    }
}
