/*
 * A badge image that looks up a ThemeConfig for an identity through UserTypeRepository, then loads
 * its round or shadowed round icon. Each call first hides the view and cancels the previous
 * subscription. That way a late result for an earlier identity cannot overwrite the current one.
 * An identity of 0 leaves the badge hidden.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import rx.Subscription;
import rx.functions.Action1;

import unnamed.FrescoImageLoader;
import unnamed.NoOpErrorHandler;
import unnamed.ThemeConfig;
import unnamed.UserTypeRepository;

public final class UserIdentityIconView extends SimpleDraweeView {
    /**
     * Held only so the next `setIdentity` call can cancel a lookup that is still pending.
     */
    private Subscription identitySubscription;

    public UserIdentityIconView(Context context) {
        this(context, null);
    }

    public UserIdentityIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserIdentityIconView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public void setIdentity(final int identityType, int identity) {
        // Hidden until a config arrives. The view stays hidden if none arrives or `identityType`
        // matches no variant.
        setVisibility(View.GONE);
        if (identitySubscription != null) {
            identitySubscription.unsubscribe();
            identitySubscription = null;
        }
        if (identity != 0) {
            identitySubscription = UserTypeRepository.getUserType(identity)
                    .subscribe(new Action1<ThemeConfig>() {
                        @Override
                        public void call(ThemeConfig conf) {
                            applyIdentity(conf);
                        }

                        public void applyIdentity(ThemeConfig conf) {
                            // Type 1 loads `roundIcon`, type 2 loads `shadowRoundIcon`, and any
                            // other type keeps the badge hidden.
                            if (identityType == 1) {
                                UserIdentityIconView.this.setVisibility(View.VISIBLE);
                                FrescoImageLoader.loadImage(UserIdentityIconView.this, conf.roundIcon);
                            } else if (identityType == 2) {
                                UserIdentityIconView.this.setVisibility(View.VISIBLE);
                                FrescoImageLoader.loadImage(UserIdentityIconView.this, conf.shadowRoundIcon);
                            } else {
                                UserIdentityIconView.this.setVisibility(View.GONE);
                            }
                        }
                    }, new NoOpErrorHandler());
        }
    }
}
