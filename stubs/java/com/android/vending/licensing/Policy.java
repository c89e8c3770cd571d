/*
 * Stand-in for the market licensing library's policy type (no registry serves the library).
 */
package com.android.vending.licensing;

/**
 * Empty, unlike the library's Policy, which declares allowAccess and processServerResponse.
 */
public interface Policy
{
}
