/*
 * Stand-in for the market licensing library's device limiter that sets no limit (no registry
 * serves the library).
 */
package com.android.vending.licensing;

public class NullDeviceLimiter
{
}
