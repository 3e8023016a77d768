package com.eltetro.tianzun.app.lhdjapplication.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * TextView that shows article HTML. Each <img> is drawn as the loading placeholder (images are not
 * fetched), and a tap on one reports all image URLs of the article with the tapped one's index.
 */
public class RichText extends TextView {

    public interface OnRichTextImageClickListener {
        void imageClicked(List<String> imageUrls, int position);
    }

    private OnRichTextImageClickListener onRichTextImageClickListener;
    private final List<String> imageUrls = new ArrayList<>();

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRichTextImageClickListener(OnRichTextImageClickListener listener) {
        this.onRichTextImageClickListener = listener;
    }

    /**
     * Shows html. The <img src> URLs are collected in document order.
     */
    public void setRichText(String html) {
        Spanned spanned = Html.fromHtml(html == null ? "" : html, imageGetter, null);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        ImageSpan[] images = ssb.getSpans(0, ssb.length(), ImageSpan.class);
        final SpannableStringBuilder ordered = ssb;
        Arrays.sort(images, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return ordered.getSpanStart(a) - ordered.getSpanStart(b);
            }
        });
        imageUrls.clear();
        for (int i = 0; i < images.length; i++) {
            ImageSpan image = images[i];
            imageUrls.add(image.getSource());
            final int position = i;
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onRichTextImageClickListener != null) {
                        onRichTextImageClickListener.imageClicked(new ArrayList<>(imageUrls), position);
                    }
                }
            }, ssb.getSpanStart(image), ssb.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(ssb);
    }

    /**
     * Returns the placeholder image for every <img>; nothing is loaded from the network.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = getResources().getDrawable(R.mipmap.img_loding);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
}
