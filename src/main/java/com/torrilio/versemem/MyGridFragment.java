/*
 * Shows one tab's verses in a draggable grid. The verses are loaded from DbService by the tab
 * index and topic id stored in the fragment arguments. Each instance puts its adapter, grid and
 * empty-text view into static three-slot arrays indexed by tab, so a move started in one tab can
 * add to another tab's list through addItem, removeItem and displayRelevantView. Context-menu
 * actions and the callbacks from the details and new/edit dialogs all follow the same order:
 * update the database, then update the adapters, then renumber positions with saveLocationInLists.
 * Moves and deletes wait until a fade-out animation on the row has ended, and a target tab's slot
 * must already have been filled by its own onCreateView.
 */
package com.torrilio.versemem;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.dialogfragment.BaseItemDetailsDialogFragment;
import com.torrilio.versemem.dialogfragment.ItemNewEditDialogFragment;
import com.torrilio.versemem.dialogfragment.Tab_0_ItemDetailsDialogFragment;
import com.torrilio.versemem.dialogfragment.Tab_1_ItemDetailsDialogFragment;
import com.torrilio.versemem.dialogfragment.Tab_2_ItemDetailsDialogFragment;
import com.torrilio.versemem.model.Verse;

import java.util.Date;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public final class MyGridFragment extends Fragment implements
        BaseItemDetailsDialogFragment.ItemDetailsDialogFragmentListener, ItemNewEditDialogFragment.ItemNewEditDialogFragmentListener {

    private static final String TAG = MyGridFragment.class.getName();

    /**
     * Bundle keys read back in onCreateView, onContextItemSelected, onCreateContextMenu and
     * onSaveVerse to find this fragment's tab and topic.
     */
    public static final String ARG_TAB_INDEX = "ARG_TAB_INDEX";
    public static final String ARG_TOPIC_ID = "ARG_TOPIC_ID";
    /**
     * Shared by every instance, with one slot per tab (0, 1, 2). A slot stays null until that
     * tab's onCreateView runs, and it is overwritten whenever that view is rebuilt.
     */
    private static Tab_ArrayAdapter[] adapters = new Tab_ArrayAdapter[3];
    private static DynamicGridView[] myGridViews = new DynamicGridView[3];
    private static TextView[] emptyTextViews = new TextView[3];

    /**
     * Set by the grid's item click so that onPromoteVerse, which the details dialog calls later,
     * knows which row view to fade out.
     */
    private static View clickedItemView;

    private Tab_ArrayAdapter myArrayAdapter;
    private DynamicGridView myGridView;
    private TextView emptyTextView;

    private DbService dbService;

    /**
     * Packs the tab index and topic id into the arguments. onCreateView and the menu handlers read
     * them back, so this is how instances should be created.
     */
    public static MyGridFragment newInstance(int index, long topicId) {
        MyGridFragment myGridFragment = new MyGridFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, index);
        args.putLong(ARG_TOPIC_ID, topicId);
        myGridFragment.setArguments(args);

        return myGridFragment;
    }

    /**
     * Adds the verse to the end of the adapter of any tab, not only this one, then switches that
     * tab between grid and empty text. The tab's slot must be non-null.
     */
    private void addItem(int tabIndex, Verse verse) {
        Tab_ArrayAdapter adapter = adapters[tabIndex];
        adapter.add(verse);
        displayRelevantView(tabIndex);
    }

    private int getTabLayout() {
        return R.layout.tab_item_in_list;
    }

    private void removeItem(int tabIndex, Verse verse) {
        Tab_ArrayAdapter adapter = adapters[tabIndex];
        adapter.remove(verse);
        displayRelevantView(tabIndex);
    }

    /**
     * Gives each verse its current index as locationInList and stores it with one updateVerse call
     * per verse. For example, a tab showing A, B, C gets locations 0, 1 and 2 and three database
     * writes. It uses this fragment's dbService even when renumbering another tab.
     */
    private void saveLocationInLists(int tabIndex) {
        Tab_ArrayAdapter adapter = adapters[tabIndex];
        List<Object> objVerses = adapter.getItems();
        for (int i = 0; i < objVerses.size(); i++) {
            Verse verse = (Verse) objVerses.get(i);
            verse.setLocationInList(i);
            dbService.updateVerse(verse);
        }
    }

    /**
     * A count of zero hides the grid and shows the empty text; any other count does the reverse.
     * It reads the static slots, so the tab must have been created already.
     */
    public void displayRelevantView(int tabIndex) {
        if (adapters[tabIndex].getCount() == 0) {
            myGridViews[tabIndex].setVisibility(View.GONE);
            emptyTextViews[tabIndex].setVisibility(View.VISIBLE);
        } else {
            myGridViews[tabIndex].setVisibility(View.VISIBLE);
            emptyTextViews[tabIndex].setVisibility(View.GONE);
        }
    }

    /**
     * Removes the verse from the source adapter, reassigns its list and saves it before adding it
     * to the target. Only a move into tab 2 counts as a memorization. For example, a verse with
     * timesMemorized 0 becomes 1 and is next due 2 × 86400000 ms (2 days) after now. The next move
     * into tab 2 makes the count 2 and the gap 4 days.
     */
    public void moveToTab(int fromList, int toList, Verse verse) {
        removeItem(fromList, verse);
        verse.setVerseList(toList);
        if (toList == Verse.TAB_2) {
            verse.setDateLastMemorized(new Date());
            verse.setTimesMemorized(verse.getTimesMemorized() + 1);
            // Review interval doubles in days with each memorization
            long nextReview = verse.getDateLastMemorized().getTime() + 86400000L
                    * (long) Math.pow(2.0, verse.getTimesMemorized());
            verse.setDateNextReview(new Date(nextReview));
        }
        // The database row is updated before the verse appears in the target adapter, so the later
        // saveLocationInLists on that tab writes the new list value as well.
        dbService.updateVerse(verse);
        addItem(toList, verse);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When the view is not visible to the user, nothing is handled here and control falls
        // through to the superclass call.
        if (this.getUserVisibleHint()) {
            Log.d(TAG, "Beginning onContextItemSelected()");

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            int clickedItemPosition = info.position;
            final int thisTabIndex = getArguments().getInt(ARG_TAB_INDEX);
            // The menu position is looked up in this tab's adapter, which holds the same order as
            // the grid that raised the menu.
            final Verse verse = (Verse) adapters[thisTabIndex].getItem(clickedItemPosition);
            final View removeView = info.targetView;

            // Loaded once per selection and used only by the case that runs: a move, or a delete
            // after the user confirms.
            final Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_anim);

            android.support.v7.app.AlertDialog.Builder alertDialog;
            switch (item.getItemId()) {
                case R.id.menu_context_edit:
                    Log.d(TAG, "menu_context_edit: " + verse.toString(true));
                    showDialog(item.getItemId(), verse);
                    break;

                case R.id.menu_context_duplicate:
                    Log.d(TAG, "menu_context_duplicate: " + verse.toString(true));
                    // The copy gets a database row, is appended to the end of this tab, and then
                    // the whole tab is renumbered, so the copy's location becomes the last index.
                    Verse dupli = Verse.duplicate(verse);
                    long verseId = dbService.addVerse(dupli);
                    addItem(thisTabIndex, dupli);
                    saveLocationInLists(thisTabIndex);
                    Toasty.success(getActivity(), getString(R.string.toast_duplicated), Toast.LENGTH_SHORT, true).show();
                    Log.d(TAG, verseId + " " + dupli.getReference() + " duplicated. "
                            + "The other " + (adapters[thisTabIndex].getCount() - 1)
                            + " from Tab_" + thisTabIndex + " welcome you");
                    break;

                case R.id.menu_context_move_to_tab_0:
                    Log.d(TAG, "menu_context_move_to_tab_0: " + verse.toString(true));
                    // The data change runs in onAnimationEnd, so the row fades out first and only
                    // then leaves the adapter. Afterwards only the destination list is renumbered.
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            moveToTab(thisTabIndex, 0, verse);
                            saveLocationInLists(0);
                            Toasty.success(getActivity(), getString(R.string.toast_moved), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    removeView.startAnimation(fadeOutAnim);
                    break;

                // Same deferred move as the tab 0 case, with tab 1 as the destination.
                case R.id.menu_context_move_to_tab_1:
                    Log.d(TAG, "menu_context_move_to_tab_1: " + verse.toString(true));
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            moveToTab(thisTabIndex, 1, verse);
                            saveLocationInLists(1);
                            Toasty.success(getActivity(), getString(R.string.toast_moved), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    removeView.startAnimation(fadeOutAnim);
                    break;

                // Same deferred move again. Because the destination is tab 2, moveToTab also
                // stamps the last-memorized date, the count and the next review date.
                case R.id.menu_context_move_to_tab_2:
                    Log.d(TAG, "menu_context_move_to_tab_2: " + verse.toString(true));
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            moveToTab(thisTabIndex, 2, verse);
                            saveLocationInLists(2);
                            Toasty.success(getActivity(), getString(R.string.toast_moved), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    removeView.startAnimation(fadeOutAnim);
                    break;

                // Asks for confirmation first. On Yes, the row fades, and at animation end the row
                // is deleted by id and removed from this tab's adapter. No only closes the dialog.
                // The remaining verses are not renumbered.
                case R.id.menu_context_delete:
                    Log.d(TAG, "menu_context_delete: " + verse.toString(true));
                    alertDialog = new android.support.v7.app.AlertDialog.Builder(getContext());
                    alertDialog.setTitle(getString(R.string.label_delete));
                    alertDialog.setMessage(getString(R.string.label_are_you_sure));
                    alertDialog.setPositiveButton(getString(R.string.label_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            dbService.deleteVerse(verse.getId());
                                            removeItem(thisTabIndex, verse);
                                            Toasty.success(getActivity(), getString(R.string.toast_deleted), Toast.LENGTH_SHORT, true).show();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }
                                    });
                                    removeView.startAnimation(fadeOutAnim);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setNegativeButton(getString(R.string.label_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                    break;

                default:
                    Log.d(TAG, "default: " + verse.toString(true));
            }
        }
        // Every path returns the superclass result, whether or not an item was handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d(TAG, "Beginning onCreateContextMenu()");

        // No menu is inflated while myGridView.isEditMode() returns true. Otherwise each tab
        // inflates its own context menu resource.
        if (!myGridView.isEditMode()) {
            MenuInflater inflater = getActivity().getMenuInflater();
            // Each tab index has its own menu resource. Any other index inflates nothing, so no
            // menu items are added.
            switch (getArguments().getInt(ARG_TAB_INDEX)) {
                case 0:
                    inflater.inflate(R.menu.tab_0_context, menu);
                    break;
                case 1:
                    inflater.inflate(R.menu.tab_1_context, menu);
                    break;
                case 2:
                    inflater.inflate(R.menu.tab_2_context, menu);
                    break;
                default:
                    Log.d(TAG, "default:");
            }
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "Beginning onCreateOptionsMenu()");
        // Clears items already in the shared menu, for example from another tab's fragment, so
        // that menu_main's items appear only once.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflate the fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "Beginning onCreateView");

        // Asks for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        final int thisTabIndex = getArguments().getInt(ARG_TAB_INDEX);
        long topicId = getArguments().getLong(ARG_TOPIC_ID);

        dbService = new DbService(inflater.getContext());

        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

        myGridView = (DynamicGridView) rootView.findViewById(R.id.myGridView);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty);

        // Only the verses of this tab and topic are loaded. Their order is whatever getVerses
        // returns.
        List<Verse> tabVerses = dbService.getVerses(thisTabIndex, topicId);


        myArrayAdapter = new Tab_ArrayAdapter(
                inflater.getContext(), thisTabIndex, getTabLayout(), tabVerses, myGridView);

        // These must be filled before displayRelevantView at the end of this method, and before
        // any other tab moves a verse into this one.
        adapters[thisTabIndex] = myArrayAdapter;
        myGridViews[thisTabIndex] = myGridView;
        emptyTextViews[thisTabIndex] = emptyTextView;

        myGridView.setAdapter(myArrayAdapter);
        // Long presses on grid cells now reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(myGridView);

        // Tapping a cell opens the details dialog for this tab. Setting the target fragment lets
        // the dialog call back into onPromoteVerse.
        myGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "Beginning onItemClick(" + position + ", " + id + ")");
                // Kept for onPromoteVerse, which needs the row view but receives only the verse.
                clickedItemView = view;
                Verse verse = (Verse) adapters[thisTabIndex].getItem(position);

                DialogFragment itemDetailsDialogFragment = null;
                switch (thisTabIndex) {
                    case 0:
                        itemDetailsDialogFragment = Tab_0_ItemDetailsDialogFragment.newInstance(verse);
                        break;
                    case 1:
                        itemDetailsDialogFragment = Tab_1_ItemDetailsDialogFragment.newInstance(verse);
                        break;
                    case 2:
                        itemDetailsDialogFragment = Tab_2_ItemDetailsDialogFragment.newInstance(verse);
                        break;
                    default:
                        Log.d(TAG, "default: " + thisTabIndex);
                }
                itemDetailsDialogFragment.setTargetFragment(MyGridFragment.this, 0);
                itemDetailsDialogFragment.show(getFragmentManager().beginTransaction(), "itemDetailsDialogFragment");
            }
        });

        // The drag callbacks only log. The new order is stored on drop.
        myGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d(TAG, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition,
                        newPosition));
            }
        });

        // Dropping leaves edit mode and writes the rearranged order to the database through
        // saveLocationInLists.
        myGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                myGridView.stopEditMode();
                saveLocationInLists(thisTabIndex);
            }
        });

        // Entering edit mode here is what starts the drag that the drop listener later persists.
        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press after myGridView.startEditMode(position)
                // is called.
                if (!(view instanceof ImageButton)) {
                    myGridView.startEditMode(position);
                    return true;
                }
                return false;
            }
        });

        // The grid or the empty text is chosen from the verse count just loaded.
        displayRelevantView(thisTabIndex);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "Beginning onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.action_settings:
                Log.d(TAG, "action_settings");
                showDialog(item.getItemId(), null);
                break;
            default:
                Log.d(TAG, "default:");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from a details dialog to move the verse from its current list to the next one; for
     * example, list 0 goes to 1, and 1 goes to 2, which also stamps memorization. The verse must
     * be on tab 0 or 1, because slot verseList + 1 is read from the three-slot arrays.
     * clickedItemView must already have been set by a cell tap.
     */
    @Override
    public void onPromoteVerse(final Verse verse) {
        Log.d(TAG, "Beginning onPromoteVerse(" + verse + ")");

        final Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_anim);
        final View removeView = clickedItemView;
        final int listNumberFrom = verse.getVerseList();
        // Both tabs are captured before the animation starts, because moveToTab changes verseList
        // when it runs.
        final int listNumberTo = verse.getVerseList() + 1;

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                moveToTab(listNumberFrom, listNumberTo, verse);
                Log.d(TAG, verse.getId() + " " + verse.getReference()
                        + " moved from Tab_" + listNumberFrom + " to Tab_" + listNumberTo);

                // Only the destination tab is renumbered after the move.
                saveLocationInLists(listNumberTo);
                Toasty.success(getActivity(), getString(R.string.toast_moved), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        removeView.startAnimation(fadeOutAnim);
    }

    /**
     * Called from the new/edit dialog. An id of 0 is treated as a new verse, and any other id
     * updates the existing row. Both branches force the verse onto this fragment's tab and then
     * renumber the whole tab.
     */
    @Override
    public void onSaveVerse(Verse verse) {
        Log.d(TAG, "Beginning onSaveVerse(" + verse + ")");

        int thisTabIndex = getArguments().getInt(ARG_TAB_INDEX);
        verse.setVerseList(thisTabIndex);
        int toastMessageResId;
        boolean updating = verse.getId() != 0;

        if (updating) {
            int affectedRows = dbService.updateVerse(verse);
            Log.d(TAG, affectedRows + " verse affected: " + verse.toString(true));
            // The grid is redrawn from the adapter's current items, so the cell shows the edited
            // fields.
            myArrayAdapter.notifyDataSetChanged();
            displayRelevantView(thisTabIndex);
            toastMessageResId = R.string.toast_saved;
        } else {
            // A new verse is appended to the end of this tab. The renumbering below then writes
            // the last index as its location.
            long verseId = dbService.addVerse(verse);
            addItem(thisTabIndex, verse);
            Log.d(TAG, verseId + " " + verse.getReference() + " added. "
                    + "The other " + (adapters[thisTabIndex].getCount() - 1)
                    + " from Tab_" + thisTabIndex + " welcome you");
            toastMessageResId = R.string.toast_added;
        }
        saveLocationInLists(thisTabIndex);
        Toasty.success(getActivity(), getString(toastMessageResId), Toast.LENGTH_SHORT, true).show();
    }

    /**
     * The FAB and the context-menu edit action share the new/edit dialog, and the verse passed in
     * goes straight to it. Any other id only logs.
     */
    void showDialog(int id, Verse verse) {
        switch (id) {
            case R.id.fab:
            case R.id.menu_context_edit:
                // Show the new/edit dialog only if it is not already showing
                if (getFragmentManager().findFragmentByTag("itemNewEditDialogFragment") == null) {
                    DialogFragment itemNewEditDialogFragment = ItemNewEditDialogFragment.newInstance(verse);
                    itemNewEditDialogFragment.setTargetFragment(this, 0);
                    itemNewEditDialogFragment.show(getFragmentManager().beginTransaction(), "itemNewEditDialogFragment");
                }
                break;

            default:
                Log.d(TAG, "default:");
        }
    }
}
