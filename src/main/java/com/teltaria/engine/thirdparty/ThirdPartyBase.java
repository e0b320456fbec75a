package com.teltaria.engine.thirdparty;

import android.content.Context;

/**
 * An optional third party integration. None is bundled: ThirdPartyHelper creates each class named
 * in R.array.third_party_classes through its public no-argument constructor, when
 * R.bool.third_party_enabled is set.
 */
public interface ThirdPartyBase {
    void Initialize(Context context);

    void Destroy();
}
