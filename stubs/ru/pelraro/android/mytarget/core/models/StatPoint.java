// Stand-in for StatPoint of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves): a video statistics point, used only as a type.
package ru.pelraro.android.mytarget.core.models;

public class StatPoint {
}
