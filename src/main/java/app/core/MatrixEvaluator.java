/*
 * Interpolates each of the nine matrix values linearly for animation. It reuses its arrays and one
 * Matrix, so each returned result is overwritten by the next call.
 */
package app.core;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix resultMatrix = new Matrix();

    @Override
    public Matrix evaluate(float fraction, Matrix start, Matrix end) {
        start.getValues(startValues);
        end.getValues(endValues);

        for (int i = 0; i < 9; i++) {
            float diff = endValues[i] - startValues[i];
            // A fraction of 0.25 from 2 to 6 gives 3.
            endValues[i] = startValues[i] + (diff * fraction);
        }

        resultMatrix.setValues(endValues);
        return resultMatrix;
    }
}
