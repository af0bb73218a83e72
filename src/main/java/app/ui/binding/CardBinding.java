/*
 * Binds the card layout's child views to typed fields. inflate or inflateAndAttach inflates
 * LayoutIds.card and hands the root to bind. bind looks up eight required IDs below that root in a
 * fixed order and builds the binding only when all of them are found. The root itself must be a
 * RelativeLayout and fills both rootView and containerLayout. The first missing ID stops the
 * lookups and raises a NullPointerException that names it.
 */
package app.ui.binding;

import app.widget.res.ViewIds;
import app.widget.res.LayoutIds;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class CardBinding {
    public final LinearLayout bodyLayout;
    public final RelativeLayout containerLayout;
    public final LinearLayout extraLayout;
    public final TextView extraText;
    public final Button primaryButton;
    public final RelativeLayout rootView;
    public final Button secondaryButton;
    public final ScrollView scrollView;
    public final LinearLayout topLayout;
    /**
     * Filled from the view with the bodyText ID, not from any title ID.
     */
    public final TextView titleText;

    public CardBinding(RelativeLayout relativeLayout, LinearLayout linearLayout, Button button, RelativeLayout relativeLayout2, LinearLayout linearLayout2, TextView textView, Button button2, ScrollView scrollView, LinearLayout linearLayout3, TextView textView2) {
        this.rootView = relativeLayout;
        this.topLayout = linearLayout;
        this.primaryButton = button;
        this.containerLayout = relativeLayout2;
        this.bodyLayout = linearLayout2;
        this.titleText = textView;
        this.secondaryButton = button2;
        this.scrollView = scrollView;
        this.extraLayout = linearLayout3;
        this.extraText = textView2;
    }

    /**
     * Before each lookup, the ID is written into id, so id always holds the ID of the last lookup
     * tried. For example, if a layout lacks the scrollView ID, the first five lookups succeed, the
     * sixth returns null, the remaining two are never tried, and the exception names scrollView.
     */
    public static CardBinding bind(View view) {
        int id = ViewIds.topLayout;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = ViewIds.primaryButton;
            Button button = ViewBindings.findChildViewById(view, id);
            if (button != null) {
                // The root is cast only after topLayout and primaryButton are found, so a root of
                // another type fails here with a ClassCastException instead of the missing-view
                // message.
                RelativeLayout relativeLayout2 = (RelativeLayout) view;
                id = ViewIds.bodyLayout;
                LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, id);
                if (linearLayout2 != null) {
                    id = ViewIds.bodyText;
                    TextView textView = ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = ViewIds.secondaryButton;
                        Button button2 = ViewBindings.findChildViewById(view, id);
                        if (button2 != null) {
                            id = ViewIds.scrollView;
                            ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                            if (scrollView != null) {
                                id = ViewIds.extraLayout;
                                LinearLayout linearLayout3 = ViewBindings.findChildViewById(view, id);
                                if (linearLayout3 != null) {
                                    id = ViewIds.extraText;
                                    TextView textView2 = ViewBindings.findChildViewById(view, id);
                                    if (textView2 != null) {
                                        // The root is passed in both the first and fourth
                                        // positions, so rootView and containerLayout are the same
                                        // object.
                                        return new CardBinding(relativeLayout2, linearLayout, button, relativeLayout2, linearLayout2, textView, button2, scrollView, linearLayout3, textView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returns null. getResourceName turns the int held in id into
        // a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CardBinding inflate(LayoutInflater layoutInflater) {
        // Passes a null parent and false, so the view is built without a parent and left
        // unattached.
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static CardBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view by hand when asked, so bind
        // always receives the inflated root rather than the parent. Passing attachToParent true
        // requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(LayoutIds.card, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same object as containerLayout.
     */
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
