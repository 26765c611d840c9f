/*
 * Running float sum and count; at Integer.MAX_VALUE samples both are halved, which keeps their
 * ratio.
 */
package app.core;

public class RunningAverage {

  public float sum;
  public int n;

  public void add(float datum) {
    sum += datum;
    n += 1;
    if (n == Integer.MAX_VALUE) {
      sum /= 2.0f;
      n /= 2;
    }
  }
}
