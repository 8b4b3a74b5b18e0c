package com.mivorio.dev86290.app229509;

/**
* a class for holding easing equations to use with animations
*
*/
public final class Easing
{
    // cubic ease-out from 0 over change c and duration d
    public static float easeOutCubic(float t, float c, float d)
    {
       // t is rebased to t/d - 1, so t = 0 gives 0 and t = d gives c; d must be nonzero.
       return c*((t=t/d-1)*t*t + 1) + 0.0f;
    }
}
