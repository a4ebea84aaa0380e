/*
 * Builds the side-drawer menu: a header row at position 0 with the user's name, mobile number,
 * rating and profile picture, followed by menu rows from string-array resources. loadMenuOptions
 * pairs option names, icon glyphs and a fixed list of screen types by index, and lets AdminUtils
 * add entries. It then drops rows depending on the login state from SavedUserDetails.
 * getItemViewType picks the header layout only for position 0, and onBindViewHolder dispatches on
 * the holder class. Header and menu rows both report taps to one MenuClickListener as a
 * HomeOptionsModel.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.HomeOptionsModel;
import com.braralor.marketyard.model.ProductDetailsModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HomeOptionsModel> menuItems;
    /**
     * Session singleton fetched in loadMenuOptions. bindHeader reads it too, so loadMenuOptions
     * must run first, as the constructor does.
     */
    private SavedUserDetails session;
    private MenuClickListener listener;

    public MenuAdapter(Context context, MenuClickListener listener) {
        this.context = context;
        this.listener = listener;
        loadMenuOptions();
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Rebuilds menuItems from scratch. If it is called again, for example after a login change,
     * the caller has to notify the adapter, because this method does not.
     */
    public void loadMenuOptions() {
        session = SavedUserDetails.getInstance();
        String[] options = context.getResources().getStringArray(R.array.menu_options);
        String[] fontIcons = context.getResources().getStringArray(R.array.menu_options_font_icon);

        String[] screenType = {"profile",
                "myPost",
                "addBusiness",
                "rateCard",
                "changeState",
                "changeLanguage",
                "shareThisApp",
                "goToPlayStore",
                "contactDialog",
                "helpVideos",
                "privacyPolicy",
                "logout"
        };

        // The arrays are copied into ArrayLists so AdminUtils can add to them. The three lists are
        // read with the same index i below, so they must stay in the same order.
        ArrayList<String> menuScreenType = new ArrayList<String>(Arrays.asList(screenType));
        ArrayList<String> menuFontIcons = new ArrayList<String>(Arrays.asList(fontIcons));
        ArrayList<String> menuOptions = new ArrayList<String>(Arrays.asList(options));
        AdminUtils.addAdminEntry(context, menuScreenType, menuFontIcons, menuOptions);

        // The contact name of this model becomes the label of the language row below.
        ProductDetailsModel productDetailsModel = LangUtils.getChangeLangModel("", "MenuAdapter");

        menuItems = new ArrayList<>();
        for (int i = 0; i < menuOptions.size(); i++) {
            // Logged-in users get every entry except index 4, which is changeState in the
            // screenType array. If the resources hold twelve entries and no admin rows are added,
            // that gives 11 items.
            if (session.isLoggedIn()) {
                if (i != 4) {
                    HomeOptionsModel optionsModel = new HomeOptionsModel();
                    // Index 5 is the language row. If its resource label is exactly "Change
                    // Language", the label becomes the contact name from productDetailsModel. Any
                    // other label becomes the literal "Change Language".
                    if (i == 5) {
                        if (menuOptions.get(i).equals("Change Language")) {
                            optionsModel.setOptionName(productDetailsModel.getContactName());
                        } else {
                            optionsModel.setOptionName("Change Language");
                        }
                    } else {
                        optionsModel.setOptionName(menuOptions.get(i));
                    }
                    optionsModel.setFontIcon(menuFontIcons.get(i));
                    optionsModel.setScreenType(menuScreenType.get(i));
                    menuItems.add(optionsModel);
                }
            } else {
                // Logged-out users lose index 1 (myPost) and whatever entry is last after
                // AdminUtils ran, but they keep index 4. With twelve entries and no admin rows,
                // that gives 10 items.
                if (i == 1 || i == menuOptions.size() - 1) {
                    continue;
                } else {
                    HomeOptionsModel optionsModel = new HomeOptionsModel();
                    if (i == 5) {
                        if (menuOptions.get(i).equals("Change Language")) {
                            optionsModel.setOptionName(productDetailsModel.getContactName());
                        } else {
                            optionsModel.setOptionName("Change Language");
                        }
                    } else {
                        optionsModel.setOptionName(menuOptions.get(i));
                    }
                    optionsModel.setFontIcon(menuFontIcons.get(i));
                    optionsModel.setScreenType(menuScreenType.get(i));
                    menuItems.add(optionsModel);
                }
            }

        }
    }

    /**
     * The header takes position 0, so the item at index 0 is never drawn as a menu row. It is the
     * item that a header tap delivers.
     */
    private void bindMenuItem(MenuItemViewHolder menuItemViewholder, final int position) {
        menuItemViewholder.bind(menuItems.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 11 is the header type returned by getItemViewType. Any other value gets a plain menu
        // row.
        if (viewType == 11) {
            View view = inflater.inflate(R.layout.header_sliding_drawer, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new MenuItemViewHolder(view, listener);
        }

        return holder;
    }

    private void bindHeader(HeaderViewHolder holder, final int position) {
        holder.headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap sends the first entry of menuItems. Neither login filter removes
                // index 0, so this is the first resource entry (profile in the screenType array)
                // in both states.
                listener.onMenuItemClick(menuItems.get(position));
            }
        });
        if (session.isLoggedIn()) {
            holder.userName.setText(session.getUserName() + " " + session.getLastName());
            holder.userMobile.setText(session.getMobileNo());

            // An empty rating string leaves the bar unchanged instead of being parsed.
            if (!android.text.TextUtils.isEmpty(session.getRating())) {
                holder.ratingBar.setRating(CommonUtils.parseStringToFloat(session.getRating()));
            }
            holder.ratingText.setText(" (" + session.getRatedBy() + ")");

            holder.userName.setTextColor(CommonUtils.getColorCompat(context, R.color.white));
            holder.userMobile.setTextColor(CommonUtils.getColorCompat(context, R.color.white));
            holder.ratingText.setTextColor(CommonUtils.getColorCompat(context, R.color.white));

            holder.mobileContainer.setVisibility(View.VISIBLE);
            holder.ratingContainer.setVisibility(View.VISIBLE);
            // The initials show until the image request reports back. The callback then shows the
            // picture on success or keeps the initials on failure.
            holder.profilePicture.setVisibility(View.GONE);
            holder.fallbackInitials.setVisibility(View.VISIBLE);

            ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl("" + session.getUid(), true), holder.profilePicture, R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        holder.profilePicture.setVisibility(View.VISIBLE);
                        holder.fallbackInitials.setVisibility(View.GONE);
                    } else {
                        holder.profilePicture.setVisibility(View.GONE);
                        holder.fallbackInitials.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            // Logged-out state hides mobile and rating and turns the name line into a combined
            // login and register prompt.
            holder.ratingContainer.setVisibility(View.GONE);
            holder.mobileContainer.setVisibility(View.GONE);
            holder.userName.setText(context.getString(R.string.login) + " / " + context.getString(R.string.register));
            holder.userName.setTextColor(CommonUtils.getColorCompat(context, R.color.white));
            holder.profilePicture.setVisibility(View.GONE);
            holder.fallbackInitials.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        } else {
            bindMenuItem((MenuItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 11); every other position is a menu row (type 12).
        if (position == 0) return 11; // Header
        return 12;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout headerContainer, profileImageContainer, mobileContainer;
        private LinearLayout ratingContainer;
        private ImageView profilePicture;
        private TextView userName, userMobile, ratingText, fallbackInitials;
        private RatingBar ratingBar;

        public HeaderViewHolder(View view) {
            super(view);
            headerContainer = view.findViewById(R.id.rlParent);
            profileImageContainer = view.findViewById(R.id.rlProfileImg);
            profilePicture = view.findViewById(R.id.profile_picture_drawer);
            userName = view.findViewById(R.id.user_name);
            userMobile = view.findViewById(R.id.user_mobile_no);
            ratingBar = view.findViewById(R.id.ratingBar);
            ratingText = view.findViewById(R.id.tvRatingBar);
            fallbackInitials = view.findViewById(R.id.ftvProfile);
            mobileContainer = view.findViewById(R.id.relative_user_mobile);
            ratingContainer = view.findViewById(R.id.linearRatingBar);

            CommonUtils.resizeViewByRatio(view.getContext(), profilePicture, 4f, 1f);
            CommonUtils.resizeViewByRatio(view.getContext(), profileImageContainer, 4f, 1f);
        }
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MenuClickListener listener;
        LinearLayout container;
        TextView nameText, iconText;

        public MenuItemViewHolder(View view, MenuClickListener listener) {
            super(view);
            this.listener = listener;
            container = view.findViewById(R.id.llParent);
            nameText = view.findViewById(R.id.tvMenuName);
            iconText = view.findViewById(R.id.tvMenuFontIcon);
        }

        /**
         * A new click listener is set on every bind, so a recycled row reports the option it now
         * shows rather than the one it showed before.
         */
        void bind(HomeOptionsModel option) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuItemClick(option);
                }
            });
            nameText.setText(option.getOptionName());
            iconText.setText(option.getFontIcon());
        }
    }

    public interface MenuClickListener {
        void onMenuItemClick(HomeOptionsModel option);
    }
}
