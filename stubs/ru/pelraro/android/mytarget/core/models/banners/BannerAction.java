// Stand-in for BannerAction of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves), used only as a type.
package ru.pelraro.android.mytarget.core.models.banners;

public class BannerAction {
}
