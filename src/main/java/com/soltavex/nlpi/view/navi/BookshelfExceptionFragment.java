/*
 * Shows an error page when a bookshelf route cannot be used, choosing its message from the route
 * passed in as an argument. With no route, a generic resource-error message is shown. A route with
 * a recognised error message gets a matching localized string; otherwise the route's own text is
 * shown. Both the back key and the OK button leave by popping the fragment back stack, which pops
 * two entries when a route was given.
 */
package com.soltavex.nlpi.view.navi;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;

public class BookshelfExceptionFragment extends Fragment {

    public static final String TAG = "fragment_tag_bookshelf_exception";

    private final static String ARG_KEY_BOOK_NAVIGATION_ROUTE = "arg_key_book_navigation_route";

    /**
     * Read in onCreateView only when the route argument exists and stays null for the no-argument
     * factory, so each later use sits behind the same containsKey check.
     */
    private BookNavigationRoute navigationRoute;

    public static BookshelfExceptionFragment newInstance(BookNavigationRoute navigationRoute) {
        BookshelfExceptionFragment fragment = new BookshelfExceptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_BOOK_NAVIGATION_ROUTE, navigationRoute);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The empty bundle selects the generic resource-error message and makes the OK button pop just
     * one back-stack entry.
     */
    public static BookshelfExceptionFragment newInstance() {
        BookshelfExceptionFragment fragment = new BookshelfExceptionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf_exception, container, false);

        if(getArguments().containsKey(ARG_KEY_BOOK_NAVIGATION_ROUTE)) {
            navigationRoute = (BookNavigationRoute) getArguments().getSerializable(ARG_KEY_BOOK_NAVIGATION_ROUTE);
        }

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回鍵 時的操作
                    if(event.getAction()== KeyEvent.ACTION_UP) {
                        if (getArguments().containsKey(ARG_KEY_BOOK_NAVIGATION_ROUTE)) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        getActivity().getSupportFragmentManager().popBackStack();

                    }
                    // Consuming both down and up events keeps the activity from handling back too,
                    // while popping only on release makes one press act exactly like the OK button.
                    return  true;
                }

                return false;

            }
        });
        String contentStr = "";

        if (getArguments().containsKey(ARG_KEY_BOOK_NAVIGATION_ROUTE)) {
            // An error message takes priority over the route text, and only the two known messages
            // get their own strings: "BOOKSHELF NOT FOUND" maps to the not-found string, while any
            // other non-empty message shows the route's text.
            if( !TextUtils.isEmpty(navigationRoute.getErrorMessage()) ){
                switch (navigationRoute.getErrorMessage()){
                    case "BOOKSHELF NOT FOUND":
                        contentStr = getString(R.string.dialog_message_bookshelf_not_found);
                        break;
                    case "BUILDING ENTRANCE NOT FOUND":
                        contentStr = getString(R.string.dialog_message_bookshelf_route_not_found);
                        break;
                    default:
                        contentStr = navigationRoute.getText();
                        break;
                }
            }else{
                contentStr = navigationRoute.getText();
                Log.e("NLPI_LOG", "contentStr"+contentStr);
            }


        } else {
            contentStr = getString(R.string.bookshelf_e_resource_exception);
        }

        TextView tvContent = view.findViewById(R.id.fragment_bookshelf_exception_tv_content);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(contentStr);

        view.findViewById(R.id.fragment_bookshelf_exception_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra pop for a route mirrors the back-key handler above.
                if (getArguments().containsKey(ARG_KEY_BOOK_NAVIGATION_ROUTE)) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        return view;
    }
}
