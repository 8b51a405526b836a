/*
 * Declares an empty model type, holding no fields or methods.
 */
package com.ralrevel.androidapp.Models;

public class ChannelListing {
}
