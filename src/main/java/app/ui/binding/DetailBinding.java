/*
 * Binds the detail layout's child views to typed fields. inflate or inflateAndAttach inflates
 * LayoutIds.detail and passes the root to bind. bind looks up eight required IDs below that root
 * in a fixed order and builds the binding only when every one is found. The root must be a
 * RelativeLayout and serves as both rootView and containerLayout. The first missing ID stops the
 * search and raises a NullPointerException that names it.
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

public final class DetailBinding {
    public final Button actionButton;
    public final LinearLayout bodyLayout;
    public final RelativeLayout containerLayout;
    public final LinearLayout footerLayout;
    public final TextView footerText;
    public final Button primaryButton;
    public final RelativeLayout rootView;
    public final ScrollView scrollView;
    public final LinearLayout topLayout;
    /**
     * Filled from the summaryText view. Likewise bodyLayout holds summaryLayout, footerLayout and
     * footerText hold bodyLayout and bodyText, and actionButton holds secondaryButton.
     */
    public final TextView titleText;

    public DetailBinding(RelativeLayout relativeLayout, LinearLayout linearLayout, Button button, RelativeLayout relativeLayout2, LinearLayout linearLayout2, TextView textView, LinearLayout linearLayout3, TextView textView2, Button button2, ScrollView scrollView) {
        this.rootView = relativeLayout;
        this.topLayout = linearLayout;
        this.primaryButton = button;
        this.containerLayout = relativeLayout2;
        this.bodyLayout = linearLayout2;
        this.titleText = textView;
        this.footerLayout = linearLayout3;
        this.footerText = textView2;
        this.actionButton = button2;
        this.scrollView = scrollView;
    }

    /**
     * id is set before each lookup, so the throw below names the first ID that returned null. For
     * example, if summaryText is missing, three lookups succeed, the fourth fails, and the four
     * later IDs are not checked.
     */
    public static DetailBinding bind(View view) {
        int id = ViewIds.topLayout;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = ViewIds.primaryButton;
            Button button = ViewBindings.findChildViewById(view, id);
            if (button != null) {
                // The cast happens only after topLayout and primaryButton are found, so a root
                // that is not a RelativeLayout throws a ClassCastException here rather than the
                // missing-view exception.
                RelativeLayout relativeLayout2 = (RelativeLayout) view;
                id = ViewIds.summaryLayout;
                LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, id);
                if (linearLayout2 != null) {
                    id = ViewIds.summaryText;
                    TextView textView = ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = ViewIds.bodyLayout;
                        LinearLayout linearLayout3 = ViewBindings.findChildViewById(view, id);
                        if (linearLayout3 != null) {
                            id = ViewIds.bodyText;
                            TextView textView2 = ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                id = ViewIds.secondaryButton;
                                Button button2 = ViewBindings.findChildViewById(view, id);
                                if (button2 != null) {
                                    id = ViewIds.scrollView;
                                    ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                                    if (scrollView != null) {
                                        // The root goes in both the first and fourth positions, so
                                        // rootView and containerLayout refer to one object.
                                        return new DetailBinding(relativeLayout2, linearLayout, button, relativeLayout2, linearLayout2, textView, linearLayout3, textView2, button2, scrollView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs only after a failed lookup, and id still holds that lookup's ID, which
        // getResourceName turns into a name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DetailBinding inflate(LayoutInflater layoutInflater) {
        // Null parent and false: the view is inflated standalone and not attached anywhere.
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static DetailBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToRoot false, then adds the view itself when attachToParent is true,
        // so bind always gets the new root and not the parent. viewGroup must be non-null in that
        // case.
        View inflate = layoutInflater.inflate(LayoutIds.detail, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Same object as containerLayout.
     */
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
