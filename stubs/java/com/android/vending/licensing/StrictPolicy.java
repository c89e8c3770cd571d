/*
 * Stand-in for the market licensing library's strict policy (no registry serves the library).
 */
package com.android.vending.licensing;

public class StrictPolicy implements Policy
{
}
