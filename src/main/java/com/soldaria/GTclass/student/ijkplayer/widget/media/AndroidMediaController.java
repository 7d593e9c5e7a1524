package com.soldaria.GTclass.student.ijkplayer.widget.media;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform MediaController bar as this project's IMediaController (stand-in for the ijkplayer
 * sample's controller). showOnce(view) shows an extra view with the bar until the bar hides.
 */
public class AndroidMediaController extends MediaController implements IMediaController {

    private final List<View> showOnceViews = new ArrayList<View>();

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void showOnce(View view) {
        if (view != null) {
            showOnceViews.add(view);
            view.setVisibility(View.VISIBLE);
        }
        show();
    }

    @Override
    public void hide() {
        super.hide();
        // null while the platform constructor is still running.
        if (showOnceViews == null) {
            return;
        }
        for (View view : showOnceViews) {
            view.setVisibility(View.GONE);
        }
        showOnceViews.clear();
    }
}
