// Stand-in for the old Google Places API (not served by any registry): a chosen place, name only.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getName();
}
