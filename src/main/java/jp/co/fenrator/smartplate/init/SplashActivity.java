/*
 * Launch screen that plays a frame animation together with a logo animation, then opens
 * LoginActivity with the plate id. checkLink inspects a VIEW intent's URI. A from parameter equal
 * to "mail", or a missing from with a non-blank pid, skips the animation and goes straight on; a
 * pid found that way becomes the plate id. In every other case the animation runs, and its end or
 * any touch calls goMain. The start flag lets only the first goMain call launch LoginActivity.
 */
package jp.co.fenrator.smartplate.init;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TextUtil;

public class SplashActivity extends BaseActivity {

    /**
     * Stays 0 until goMain has run once, then 1, so the animation end and touches cannot both
     * start the login screen.
     */
    private int start = 0;
    /**
     * Stays empty unless a link supplied a pid; it is always sent as the PLATE_ID extra.
     */
    private String plateId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared force-finish flag and turns off the inherited update check for this
        // screen.
        RefreshFlags.forceFinish = false;
        doUpdateCheck = false;
        if (isTabletMode()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.splash);

        checkLink();
    }

    /**
     * For example, a URI with pid=12 and no from sets plateId to "12" and opens login at once. One
     * with from=web plays the animation, and from=mail skips it with an empty plate id.
     */
    private void checkLink() {
        Intent intent = getIntent();
        boolean exe = false;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // パラメータフロムチェック
                String from = uri.getQueryParameter("from");
                String pid = uri.getQueryParameter("pid");
                if (from != null) {
                    if (!"mail".equals(from)) {
                        exe = true;
                    } else {
                        goMain();
                    }
                } else {
                    if (!TextUtil.stringIsNullOrBlank(pid)) {
                        plateId = pid;
                        //ブロードキャストを終了する
                        this.finishBroadcast();
                        goMain();
                    } else {
                        exe = true;
                    }
                }
            } else {
                exe = true;
            }
        } else {
            exe = true;
        }

        if (exe) {
            startAnimation();
        }
    }

    private void startAnimation() {
        final ImageView animIv = (ImageView) findViewById(R.id.anim_iv);
        animIv.setImageResource(R.drawable.sp_anim);
        AnimationDrawable animDraw = (AnimationDrawable) animIv.getDrawable();
        animDraw.start();

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash);
        // Keeps the logo in its final animated state until goMain finishes the activity.
        anim.setFillAfter(true);

        final ImageView logoIv = (ImageView) findViewById(R.id.sp_logo_iv);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goMain();
            }
        });
        logoIv.startAnimation(anim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch skips the rest of the animation.
        goMain();
        return true;
    }

    private void goMain() {
        if (this.start == 0) {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtra("PLATE_ID", plateId);
            startActivity(intent);
        }
        this.start = 1;
        // Avoids a second finish when goMain runs again after navigation has already begun.
        if (!isFinishing()) {
            finish();
        }
    }

}
