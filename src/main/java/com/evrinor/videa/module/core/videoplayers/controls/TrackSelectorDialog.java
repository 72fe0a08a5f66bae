/*
 * Lets the user pick an audio or a text track in a dialog. newInstance stores both track sets in
 * the argument bundle and keeps the callback in a field. onViewCreated builds either TV or mobile
 * tabs, and every tab selection goes through selectionListener, which rebuilds the track list for
 * that type and saves the type with PlayServicesUtils. The list adapter marks one row as selected.
 * A row click goes through its holder to TrackListAdapter.selectTrack, which redraws the old and
 * new rows and reports the track to Callback.onTrackChanged. onDestroy clears view references and
 * calls Callback.onDismiss.
 */
package com.evrinor.videa.module.core.videoplayers.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.dialogs.BaseDialog;
import com.evrinor.ui.views.MarginItemDecoration;
import com.evrinor.ui.views.SpacingItemDecoration;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.helpers.PlayServicesUtils;
import com.evrinor.videa.module.core.videoplayers.VideoPlayerTrack;

public final class TrackSelectorDialog extends BaseDialog {

    // Members - Private
    @Nullable private TrackTabsBase tabsView;
    /**
     * Once updateTrackList has run, exactly one of tracksRecycler and errorView is visible. Both
     * are set in onViewCreated and nulled in onDestroy, so code that uses them checks for null.
     */
    @Nullable private RecyclerView tracksRecycler;
    @Nullable private View errorView;
    /**
     * The callback is held only in this field, not in the argument bundle, so an instance created
     * other than through newInstance has no callback. Its lists then show the error view instead
     * of tracks.
     */
    @Nullable private Callback trackCallback;
    /**
     * Every tab change, whether from the user or from selectTrackType, comes through here. It
     * rebuilds the list for the chosen type and then saves that type, which onViewCreated reads
     * back the next time.
     */
    private final TrackSelectionListener selectionListener = new TrackSelectionListener() {
        @Override
        public final void onTrackSelected(final int trackType) {
            updateTrackList(trackType);
            PlayServicesUtils.saveSelectedTrackType(requireContext(), trackType);
        }
    };

    // Static Methods - Public
    @NonNull
    public static TrackSelectorDialog newInstance(@NonNull final VideoPlayerTrackSet audioTrackSet, @NonNull final VideoPlayerTrackSet textTrackSet, @NonNull final Callback callback) {
        // The track sets go into the arguments. The callback is attached directly and must be in
        // place before the view is built, because the first updateTrackList runs from
        // onViewCreated.
        final TrackSelectorDialog result = new TrackSelectorDialog();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_AUDIO_TRACKS, audioTrackSet);
        args.putParcelable(KEY_TEXT_TRACKS, textTrackSet);

        result.setArguments(args);
        result.setCallback(callback);

        return result;
    }

    // Private Methods
    private boolean hasTracks(final int trackType) {
        // True only if the set exists and holds at least one track.
        final VideoPlayerTrackSet trackSet = getTrackSet(trackType);
        return trackSet != null && trackSet.tracks.length > 0;
    }

    @Nullable
    private VideoPlayerTrackSet getTrackSet(final int trackType) {
        // Throws, rather than returning null, when the arguments are missing or the track type is
        // neither constant. A null return means the key held no set.
        final Bundle args = getArguments();

        if (args == null) {
            throw new IllegalArgumentException("Args cannot be null");
        }

        switch (trackType) {

            case TRACK_TYPE_AUDIO: {
                return args.getParcelable(KEY_AUDIO_TRACKS);
            }

            case TRACK_TYPE_TEXT: {
                return args.getParcelable(KEY_TEXT_TRACKS);
            }

        }

        throw new IllegalArgumentException("Unhandled track type: " + trackType);
    }

    private void updateTrackList(final int trackType) {
        // The adapter stays null unless there are tracks and a callback. A null adapter both
        // empties the list and switches to the error view.
        TrackListAdapter adapter = null;
        final VideoPlayerTrackSet trackSet = getTrackSet(trackType);

        if (trackSet != null && trackSet.tracks.length != 0) {
            if (this.trackCallback == null) {
                Logger.error(TAG, "Cannot set track selector callback");
            } else {
                adapter = new TrackListAdapter(trackType, trackSet.tracks, trackSet.defaultTrack, this.trackCallback);
            }
        }

        // The views exist only between onViewCreated and onDestroy. Outside that window the
        // adapter is built but not shown.
        if (this.tracksRecycler != null && this.errorView != null) {
            this.tracksRecycler.setAdapter(adapter);

            if (adapter != null) {
                this.tracksRecycler.setVisibility(View.VISIBLE);
                this.errorView.setVisibility(View.GONE);
            } else {
                this.tracksRecycler.setVisibility(View.GONE);
                this.errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    protected final View createContentView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_player_track_selector, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The close button only dismisses the dialog; track changes were already reported as each
        // row was picked.
        final View okButton = view.findViewById(R.id.close);
        okButton.setBackgroundResource(AppBootstrap.isTelevision() ? R.drawable.video_player_track_selector_ok_tv : R.drawable.video_player_track_selector_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                closeDialog();
            }
        });

        this.tracksRecycler = view.findViewById(R.id.tracks_recycler);
        this.tracksRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        this.tracksRecycler.setHasFixedSize(true);
        // Rows are spaced by a 6 dp value converted to pixels for this device.
        this.tracksRecycler.addItemDecoration(new MarginItemDecoration(0, 0, 0, ArrayUtils.dpToPx(view.getContext(), 6.0f)));

        this.errorView = view.findViewById(R.id.tracks_error);

        // The tabs are created in code and added to the holder view. The TV variant is a list of
        // focusable items; the mobile one is a TabLayout.
        this.tabsView = AppBootstrap.isTelevision() ? new TvTrackTabs(view.getContext()) : new MobileTrackTabs(view.getContext());
        ((ViewGroup)view.findViewById(R.id.tab_controller_holder)).addView(this.tabsView);
        // The listener must be attached before the selectTrackType call below, because that call
        // is what fills the list for the first time.
        this.tabsView.setListener(this.selectionListener);

        // Audio is preferred unless it is empty and text is not. For example, zero audio tracks
        // and two text tracks opens the text tab, while two empty sets open the audio tab.
        final int defaultTabType = hasTracks(TRACK_TYPE_AUDIO) || !hasTracks(TRACK_TYPE_TEXT) ? TRACK_TYPE_AUDIO : TRACK_TYPE_TEXT;
        // The default is passed to PlayServicesUtils with the context, and the type it returns is
        // the one selected.
        this.tabsView.selectTrackType(PlayServicesUtils.getSelectedTrackType(getContext(), defaultTabType));
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    public final void onDestroy() {
        // Teardown order: the tab listener is detached first so no late tab event rebuilds the
        // list, then dismissal is reported, then the adapter and view references are dropped.
        super.onDestroy();

        if (this.tabsView != null) {
            this.tabsView.setListener(null);
            this.tabsView = null;
        }

        if (this.trackCallback != null) {
            // onDismiss fires each time the fragment is destroyed, and only once per callback,
            // because the callback is cleared right after.
            this.trackCallback.onDismiss();
            this.trackCallback = null;
        }

        if (this.tracksRecycler != null) {
            this.tracksRecycler.setAdapter(null);
            this.tracksRecycler = null;
        }

        this.errorView = null;
    }

    @NonNull
    private TrackSelectorDialog setCallback(@NonNull final Callback trackCallback) {
        this.trackCallback = trackCallback;
        return this;
    }

    // INTERFACE

    public interface Callback {

        /**
         * newTrack is null when the "none" row of the text list is chosen.
         */
        void onTrackChanged(final int trackType, @Nullable final VideoPlayerTrack newTrack);
        void onDismiss();

    }

    // INTERNAL CLASSES AND INTERFACES


    private static final class TrackListAdapter extends RecyclerView.Adapter {

        private static final String TAG = Logger.getTag(TrackListAdapter.class);

        private final boolean isTv;
        /**
         * Guards selectTrack against re-entry while it redraws rows and calls the callback; any
         * nested call during that time is ignored.
         */
        private boolean updating;

        private final int trackType;
        private final VideoPlayerTrack[] tracks;
        private final Callback callback;
        /**
         * This is a row index, not a track index: in text lists row 0 is "none", so the row equals
         * the track index plus one.
         */
        private int selectedIndex;

        /**
         * Finds the row of selectedTrack using equals. If selectedTrack is null or not in the
         * array, selectedIndex stays 0, which is "none" for text and the first track for audio.
         */
        private TrackListAdapter(final int trackType, @NonNull final VideoPlayerTrack[] tracks, @Nullable final VideoPlayerTrack selectedTrack, @NonNull final Callback callback) {
            this.isTv = AppBootstrap.isTelevision();
            this.updating = false;

            this.trackType = trackType;
            this.tracks = tracks;
            this.callback = callback;

            if (selectedTrack != null) {
                // Row 0 of TRACK_TYPE_TEXT is "none". So tracks[2] becomes row 3, while audio rows
                // have no offset.
                final int indexOffset = this.trackType == TRACK_TYPE_TEXT ? 1 : 0; // offset by 1 to account for "none"

                for (int i = 0; i < tracks.length; i++) {
                    if (tracks[i].equals(selectedTrack)) {
                        this.selectedIndex = (i + indexOffset);
                        break;
                    }
                }
            } else {
                // An audio list with no default still highlights row 0, its first track, and the
                // debug log notes this.
                if (tracks.length != 0 && this.trackType != TRACK_TYPE_TEXT) {
                    Logger.debug(TAG, "Only text tracks may be fully disabled; selections may not match");
                }

                this.selectedIndex = 0;
            }
        }

        @NonNull
        @Override
        public final TrackEntryHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            // Both holder kinds share bind and select through TrackEntryHolder, so the adapter
            // only picks the layout.
            return this.isTv ? new TvTrackHolder(parent, this) : new RadioTrackHolder(parent, this);
        }

        /**
         * For a text list of three tracks, position 0 binds null ("none") and position 2 binds
         * tracks[1]. Audio positions map straight to tracks[position].
         */
        @Override
        public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            ((TrackEntryHolder)holder).bind(
                this.trackType == TRACK_TYPE_TEXT ? (position == 0 ? null : this.tracks[position - 1]) : (this.tracks[position]),
                position,
                position == this.selectedIndex
            );
        }

        @Override
        public final int getItemCount() {
            // Three text tracks make four rows, while three audio tracks make three.
            return this.tracks.length + (this.trackType == TRACK_TYPE_TEXT ? 1 : 0);
        }

        private void selectTrack(final VideoPlayerTrack track, final int index) {
            if (!this.updating) {
                this.updating = true;

                // Picking the row that is already selected does nothing and sends no callback.
                if (this.selectedIndex != index) {
                    final int oldSelectedIndex = this.selectedIndex;

                    this.selectedIndex = index;
                    // Both the old and the new row are redrawn so that only one row shows as
                    // selected.
                    notifyItemChanged(oldSelectedIndex);
                    notifyItemChanged(this.selectedIndex);

                    this.callback.onTrackChanged(this.trackType, track);
                }

                this.updating = false;
            }
        }

    }

    /**
     * Remembers which track and row it last bound, so a click can report both to the owning
     * adapter.
     */
    private static abstract class TrackEntryHolder extends RecyclerView.ViewHolder {

        protected final TrackListAdapter owner;
        protected VideoPlayerTrack track;
        protected int index;

        private TrackEntryHolder(@NonNull final View itemView, @NonNull final TrackListAdapter owner) {
            super(itemView);

            this.owner = owner;
        }

        protected void bind(@Nullable final VideoPlayerTrack track, final int index, final boolean selected) {
            this.track = track;
            this.index = index;
        }

        protected final void select() {
            this.owner.selectTrack(this.track, this.index);
        }
    }

    @SuppressLint("RestrictedApi")
    private static final class RadioTrackHolder extends TrackEntryHolder {

        @NonNull private final AppCompatRadioButton radioButton;
        /**
         * Set while bind changes the checked state, so a programmatic setChecked is not taken for
         * a user pick.
         */
        protected boolean suppressCallback = false;

        private RadioTrackHolder(@NonNull final ViewGroup parent, @NonNull final TrackListAdapter owner) {
            super(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.video_player_track_selector_captions_entry_mobile, parent, false),
                owner
            );

            this.radioButton = itemView.findViewById(R.id.captions_track_selector_radio_button);
            this.radioButton.setSupportButtonTintList(ColorStateList.valueOf(Color.WHITE));
            this.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Only a change to checked counts; a row becomes unchecked through rebinding,
                    // not through user action.
                    if (!suppressCallback && isChecked) {
                        select();
                    }
                }
            });
        }

        @Override
        protected final void bind(@Nullable final VideoPlayerTrack track, final int index, final boolean selected) {
            super.bind(track, index, selected);

            this.radioButton.setText(track != null ? track.getDisplayName(itemView.getContext()) : itemView.getContext().getResources().getString(R.string.none));

            this.suppressCallback = true;
            this.radioButton.setChecked(selected);
            this.suppressCallback = false;
        }

    }

    private static final class TvTrackHolder extends TrackEntryHolder {

        @NonNull private final AppCompatTextView languageView;
        @NonNull private final View selectedImage;

        private TvTrackHolder(@NonNull final ViewGroup parent, @NonNull final TrackListAdapter owner) {
            super(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.video_player_track_selector_captions_entry_tv, parent, false),
                owner
            );

            this.languageView = itemView.findViewById(R.id.captions_track_selector_language);
            this.selectedImage = itemView.findViewById(R.id.captions_track_selector_selected_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    select();
                }
            });
        }

        @Override
        protected final void bind(@Nullable final VideoPlayerTrack track, final int index, final boolean selected) {
            super.bind(track, index, selected);

            this.languageView.setText(track != null ? track.getDisplayName(itemView.getContext()) : itemView.getContext().getResources().getString(R.string.none));
            // INVISIBLE keeps the marker's space, so rows stay aligned whether or not they are
            // selected.
            this.selectedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Common host for both tab styles: a FrameLayout holding the tab widget and the listener that
     * type changes are reported to. Subclasses map track types to tab positions.
     */
    private static abstract class TrackTabsBase extends FrameLayout {

        protected TrackSelectionListener listener;

        // init

        private TrackTabsBase(@NonNull final Context context) {
            super(context);
        }

        // operations
        protected final void setListener(@Nullable final TrackSelectionListener listener) {
            this.listener = listener;
        }

        // operations - template
        protected abstract void selectTrackType(final int trackType);

    }

    private static final class MobileTrackTabs extends TrackTabsBase implements TabLayout.OnTabSelectedListener {

        @NonNull private final TabLayout tabLayout;

        private MobileTrackTabs(@NonNull final Context context) {
            super(context);

            // Inflated straight into this frame, so the TabLayout becomes a child of it.
            LayoutInflater.from(context).inflate(R.layout.video_player_track_selector_tabs_mobile, this, true);
            this.tabLayout = findViewById(R.id.track_tab_layout);
            this.tabLayout.addOnTabSelectedListener(this);
        }

        @Override
        protected final void selectTrackType(final int trackType) {
            final TabLayout.Tab entryTab;

            switch (trackType) {
                case TRACK_TYPE_AUDIO: {
                    entryTab = this.tabLayout.getTabAt(0);
                    break;
                }

                case TRACK_TYPE_TEXT: {
                    entryTab = this.tabLayout.getTabAt(1);
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Unhandled track type: " + trackType);
                }
            }

            // getTabAt returns null when the layout has fewer tabs than expected, and that case is
            // raised as an error.
            if (entryTab != null) {
                // TabLayout reports select() on a tab that is already selected as a reselection,
                // not a selection, so the handler is called directly here. This matters at
                // startup, when the first tab starts out selected.
                if (entryTab.isSelected()) {
                    this.onTabSelected(entryTab);
                } else {
                    entryTab.select();
                }
            } else {
                throw new IllegalArgumentException("Failed to locate tab for track type: " + trackType);
            }
        }

        @Override
        public final void onTabSelected(final TabLayout.Tab tab) {
            if (this.listener != null) {
                final int trackType;

                // Tab 0 is audio and tab 1 is text, the reverse of the constant values.
                switch (tab.getPosition()) {
                    case 0: {
                        trackType = TRACK_TYPE_AUDIO;
                        break;
                    }

                    case 1: {
                        trackType = TRACK_TYPE_TEXT;
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("Unhandled tab index: " + tab.getPosition());
                    }
                }

                this.listener.onTrackSelected(trackType);
            }
        }

        @Override
        public final void onTabUnselected(final TabLayout.Tab tab) {
            // implementation not required
        }

        @Override
        public final void onTabReselected(final TabLayout.Tab tab) {
            // implementation not required
        }

    }

    /**
     * The TV tabs are a horizontal RecyclerView with two items. Clicking a tab sets it to the
     * active color, sets the previous tab to the inactive color and notifies the listener.
     */
    private static final class TvTrackTabs extends TrackTabsBase {

        @NonNull private final RecyclerView tabList;
        /**
         * Shared by all TabHolders of this view to record which one has the active color.
         */
        private TabHolder selectedTab;

        private TvTrackTabs(@NonNull final Context context) {
            super(context);

            // Inflated unattached and then added, so the cast gets the RecyclerView itself rather
            // than this frame.
            this.tabList = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.video_player_track_selector_tabs_tv, this, false);
            addView(this.tabList);

            this.tabList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            this.tabList.setHasFixedSize(true);
            this.tabList.addItemDecoration(new SpacingItemDecoration(1, 0, ArrayUtils.dpToPx(context, 4.f)));

            this.tabList.setAdapter(new TabAdapter());
        }

        @Override
        protected final void selectTrackType(final int trackType) {
            final int position;

            switch (trackType) {
                case TRACK_TYPE_AUDIO: {
                    position = 0;
                    break;
                }

                case TRACK_TYPE_TEXT: {
                    position = 1;
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Unhandled track type: " + trackType);
                }
            }

            // A holder exists only after the list has been laid out. callOnClick runs the same
            // path as a user click, so the listener fires and the track list is filled.
            final RecyclerView.ViewHolder holder = this.tabList.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.callOnClick();
                holder.itemView.requestFocus();
            } else {
                // holder not available yet; retry once posted
                HandlerHelper.postAtFrameRate(this.tabList.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        // This is retried only once: if the holder is still missing after the
                        // posted frame, no tab is selected and no track list is built.
                        final RecyclerView.ViewHolder delayedHolder = tabList.findViewHolderForAdapterPosition(position);
                        if (delayedHolder != null) {
                            delayedHolder.itemView.callOnClick();
                            delayedHolder.itemView.requestFocus();
                        }
                    }
                });
            }
        }

        private final class TabAdapter extends RecyclerView.Adapter<TabHolder> {

            @NonNull
            @Override
            public final TabHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
                return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_player_track_selector_tab_tv, parent, false));
            }

            @Override
            public final void onBindViewHolder(@NonNull final TabHolder holder, final int position) {
                switch (position) {
                    case 0: {
                        holder.bind(TRACK_TYPE_AUDIO, R.string.video_player_track_selector_audio_tracks);
                        break;
                    }

                    case 1: {
                        holder.bind(TRACK_TYPE_TEXT, R.string.video_player_track_selector_text_tracks);
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("Position out of range: " + position);
                    }
                }
            }

            @Override
            public final int getItemCount() {
                // There are always two tabs, matching the two positions handled in
                // onBindViewHolder.
                return 2;
            }

        }

        private final class TabHolder extends RecyclerView.ViewHolder {

            @NonNull private final AppCompatTextView titleView;
            /**
             * The track type passed to bind, which the click reports.
             */
            private int trackType;

            private TabHolder(@NonNull final View itemView) {
                super(itemView);

                this.titleView = itemView.findViewById(R.id.tab_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Runs for both real clicks and callOnClick from selectTrackType.
                        final TabHolder previouslySelectedTab = selectedTab;
                        selectedTab = TabHolder.this;

                        titleView.setTextColor(v.getResources().getColor(R.color.video_player_tv_track_selector_tab_text_active));
                        if (previouslySelectedTab != null) {
                            previouslySelectedTab.titleView.setTextColor(v.getResources().getColor(R.color.video_player_tv_track_selector_tab_text_inactive));
                        }

                        // The listener is null after onDestroy, so late clicks are dropped.
                        if (listener != null) {
                            listener.onTrackSelected(trackType);
                        }
                    }
                });
            }

            private void bind(final int trackType, @StringRes final int title) {
                this.titleView.setText(title);
                this.trackType = trackType;
            }

        }

    }

    private interface TrackSelectionListener {

        void onTrackSelected(final int trackType);

    }

    /**
     * Parcelable pair of a track array and an optional default track, stored in the dialog's
     * arguments under one key per track type.
     */
    public static final class VideoPlayerTrackSet implements Parcelable {

        @NonNull private final VideoPlayerTrack[] tracks;
        @Nullable private final VideoPlayerTrack defaultTrack;

        public VideoPlayerTrackSet(@NonNull final VideoPlayerTrack[] tracks, @Nullable final VideoPlayerTrack defaultTrack) {
            this.defaultTrack = defaultTrack;
            this.tracks = tracks;
        }

        private VideoPlayerTrackSet(@NonNull final Parcel in) {
            // The read order mirrors writeToParcel: the array first, then the default track. A
            // failed array read is treated as an error rather than as an empty set.
            final VideoPlayerTrack[] tracks = ParcelUtils.readParcelableArray(in, VideoPlayerTrack.class, VideoPlayerTrack[].class);

            if (tracks == null) {
                throw new IllegalArgumentException("Could not unparcel tracks");
            }

            this.tracks = tracks;
            // Read with VideoPlayerTrack's class loader to find the concrete track class. A null
            // default is written as null and read back as null.
            this.defaultTrack = in.readParcelable(VideoPlayerTrack.class.getClassLoader());
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeParcelableArray(this.tracks, flags);
            dest.writeParcelable(this.defaultTrack, flags);
        }

        public static final Creator<VideoPlayerTrackSet> CREATOR = new Creator<VideoPlayerTrackSet>() {
            @Override
            public VideoPlayerTrackSet createFromParcel(Parcel in) {
                return new VideoPlayerTrackSet(in);
            }

            @Override
            public VideoPlayerTrackSet[] newArray(int size) {
                return new VideoPlayerTrackSet[size];
            }
        };

    }

    /**
     * The track types that the tabs report and that PlayServicesUtils saves.
     */
    public static final int TRACK_TYPE_TEXT = 0;
    /**
     * The constant values differ from the tab positions (audio is tab 0, text is tab 1), so every
     * switch maps between them by name.
     */
    public static final int TRACK_TYPE_AUDIO = 1;

    /**
     * Argument keys for the two track sets; getTrackSet picks one by track type.
     */
    private static final String KEY_AUDIO_TRACKS = "TrackSelectorDialog.KEY_AUDIO_TRACKS";
    private static final String KEY_TEXT_TRACKS = "TrackSelectorDialog.KEY_TEXT_TRACKS";

}
