/*
 * A TextView that turns chosen substrings of its text into clickable spans. In the batch route,
 * setSourceText stores the text, the addLinks calls add Hyperlink records, addOnLinkClickListener
 * attaches listeners, and applyChanges builds and shows the spanned text. setTextWithLink instead
 * shows one link at once and replaces the record list. A click goes to the link's own listener if
 * it has one, otherwise to the view-wide listener. The listener receives either the link text or
 * the string mapped to it.
 */
package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkableTextView extends AppCompatTextView {
    private CharSequence mSourceText;
    private final Context mContext;
    private OnLinkClickListener mListener = null;
    private List<Hyperlink> mHyperlinks = new ArrayList<>();

    public LinkableTextView(Context context) {
        this(context, null, 0);
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ClickableSpan clicks are only delivered under LinkMovementMethod, so it is installed unless
     * links are set as not clickable.
     */
    public LinkableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        final MovementMethod m = getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod)) && getLinksClickable()) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list, so changes made through it affect the next applyChanges.
     */
    public List<Hyperlink> getHyperlinks() {
        return mHyperlinks;
    }

    /**
     * Only stores the text. Nothing is displayed until applyChanges.
     */
    public LinkableTextView setSourceText(CharSequence sourceText) {
        mSourceText = sourceText;
        return this;
    }

    public LinkableTextView addLinks(List<CharSequence> hyperLinks) {
        return addLinks(mSourceText, hyperLinks);
    }

    public LinkableTextView addLinks(Map<CharSequence, String> hyperLinks) {
        return addLinks(mSourceText, hyperLinks);
    }

    /**
     * Clears the records only; the displayed text stays as it is until the next applyChanges or
     * setText.
     */
    public void clearHiperLinks() {
        mHyperlinks.clear();
    }

    /**
     * Each link's range is its first occurrence, found with indexOf. The text is cast to String,
     * so another CharSequence type such as a SpannableString throws ClassCastException. A link
     * that is not found gets start -1, and applyChanges then throws when it sets that span. Empty
     * or null text adds nothing. Records build up across calls, and duplicates are kept. The link
     * text itself is what the listener receives.
     */
    public LinkableTextView addLinks(CharSequence text, List<CharSequence> hyperLinks) {
        if (!TextUtils.isEmpty(text)) {
            for (CharSequence link : hyperLinks) {
                Hyperlink hyperLink = new Hyperlink();
                hyperLink.textSpan = link;
                hyperLink.span = new InternalURLSpan(hyperLink.textSpan.toString());
                hyperLink.start = ((String) text).indexOf(hyperLink.textSpan.toString());
                hyperLink.end = hyperLink.start + hyperLink.textSpan.length() ;
                mHyperlinks.add(hyperLink);
            }
        }
        return this;
    }

    /**
     * Each key is the substring to find, and its value is the string passed to the listener on
     * click. Records are added in the map's key order. The lookup and cast rules are the same as
     * in the list form.
     */
    public LinkableTextView addLinks(CharSequence text, Map<CharSequence, String> hyperlinks) {
        if (!TextUtils.isEmpty(text)) {
            for (CharSequence linkText : hyperlinks.keySet()) {
                Hyperlink hyperLink = new Hyperlink();
                hyperLink.textSpan = linkText;
                hyperLink.span = new InternalURLSpan(hyperlinks.get(linkText));
                hyperLink.start = ((String) text).indexOf(hyperLink.textSpan.toString());
                hyperLink.end = hyperLink.start + hyperLink.textSpan.length() ;
                mHyperlinks.add(hyperLink);
            }
        }
        return this;
    }

    /**
     * Matching is case-insensitive against the whole link text, and every matching record gets the
     * listener. Because the listener is set on the span object itself, it also takes effect for
     * spans already applied.
     */
    public LinkableTextView addOnLinkClickListener(CharSequence text, OnLinkClickListener listener) {
        for (Hyperlink hyperLink : mHyperlinks) {
            if (hyperLink.textSpan.toString().equalsIgnoreCase(text.toString())) {
                hyperLink.setOnLinkClickListener(listener);
            }
        }
        return this;
    }

    /**
     * Every record is applied to a fresh copy of mSourceText. Exclusive-exclusive spans do not
     * grow when text is inserted at their edges.
     */
    public void applyChanges() {
        SpannableString spannableString = new SpannableString(mSourceText);
        for (Hyperlink hyperlink : mHyperlinks) {
            spannableString.setSpan(hyperlink.span, hyperlink.start, hyperlink.end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannableString);
    }

    public void setTextWithLink(int sourceId, int linkId) {
        setTextWithLink(mContext.getString(sourceId), mContext.getString(linkId));
    }

    /**
     * An empty link shows plain text and leaves the record list unchanged. Otherwise the single
     * new link replaces all earlier records, and the same String cast and first-occurrence rules
     * apply.
     */
    public void setTextWithLink(CharSequence text, CharSequence link) {
        if (TextUtils.isEmpty(link)) {
            setText(text);
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        Hyperlink hyperLink = new Hyperlink();
        hyperLink.textSpan = link;
        hyperLink.span = new InternalURLSpan(hyperLink.textSpan.toString());
        hyperLink.start = ((String) text).indexOf(hyperLink.textSpan.toString());
        hyperLink.end = hyperLink.start + hyperLink.textSpan.length();
        spannableString.setSpan(hyperLink.span, hyperLink.start, hyperLink.end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHyperlinks.clear();
        mHyperlinks.add(hyperLink);
        setText(spannableString);
    }


    public interface OnLinkClickListener {
        void onLinkClick(View view, String clickedText);
    }

    /**
     * One link: the substring searched for, its span, a start index (inclusive) and an end index
     * (exclusive).
     */
    class Hyperlink {
        CharSequence textSpan;
        InternalURLSpan span;
        int start;
        int end;

        public void setOnLinkClickListener(OnLinkClickListener listener) {
            span.setOnLinkClickListener(listener);
        }
    }

    /**
     * mText is the string reported to the listener when this span is clicked.
     */
    public class InternalURLSpan extends ClickableSpan {
        private String mText;
        private OnLinkClickListener mOnLinkClickListener = null;

        public InternalURLSpan(String text) {
            mText = text;
        }

        public InternalURLSpan(String text, OnLinkClickListener listener) {
            mText = text;
            mOnLinkClickListener = listener;
        }

        private void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
            mOnLinkClickListener = onLinkClickListener;
        }

        /**
         * The view-wide mListener is read at click time, so one set after the spans were built
         * still applies. If neither listener is set, the click does nothing.
         */
        @Override
        public void onClick(View view) {
            if (mOnLinkClickListener != null) {
                mOnLinkClickListener.onLinkClick(LinkableTextView.this, mText);
            } else {
                OnLinkClickListener listener = LinkableTextView.this.mListener != null ? mListener : null ;
                if(listener != null) {
                    listener.onLinkClick(LinkableTextView.this, mText);
                }
            }
        }
    }
}
