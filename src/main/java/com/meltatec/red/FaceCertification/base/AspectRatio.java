/*
 * Stores the two numbers as given and does not reduce them: of(8, 6) keeps 8 and 6, not 4 and 3.
 */
package com.meltatec.red.FaceCertification.base;

/**
 * A picture's width to height ratio, such as 4:3.
 */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }
}
