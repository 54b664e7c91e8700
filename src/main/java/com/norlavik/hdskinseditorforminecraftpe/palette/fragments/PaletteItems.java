/*
 * Shows the saved palettes from the database as a dialog list, lets the user create a new named
 * palette, and in selection mode lets a tap pick a palette. A pick is stored under
 * "id_palette_mode", posted as NotifyPaletteModeEnabled, and the dialog closes. A card for a
 * copied color appears when the "copy_color" preference is set or when a sticky
 * NotifyWhenCopyColorToItems event arrives. Closing the card or detaching the fragment clears that
 * preference. EventBus events reach this fragment only between onStart and onStop. The create
 * button's "anim" tag is shared state: the event handler sets it when it starts a pulse, and the
 * create dialog uses it to stop that pulse once.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyPaletteModeEnabled;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCreateCopyPalette;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.recycle.PaletteItemsAdapter;
import com.norlavik.hdskinseditorforminecraftpe.utils.AnimatorScale;
import com.norlavik.hdskinseditorforminecraftpe.utils.RecyclerItemClickListener;
import com.norlavik.hdskinseditorforminecraftpe.utils.RoundedCornerLayout;
import com.google.android.material.button.MaterialButton;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaletteItems extends AppCompatDialogFragment {

    private MaterialButton mCreatePalette;
    private MaterialButton mAppleButton;
    private PaletteItemsAdapter mAdapter;
    private CardView mCardCopy;
    private AppCompatImageButton mCloseMessage;
    private RoundedCornerLayout mCopyColor;

    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;

    /**
     * Filled from the "state" argument in onCreate, before onCreateView reads it; 1 turns on
     * palette selection mode, and any other value keeps the create-palette layout.
     */
    private int mPostCode = 0;
    private RecyclerView mRecycleView;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Рандом цвет

    public static String getRandomColor() {
        Random random = new Random();

        // nextInt(256*256*256) gives 0 to 0xFFFFFF, and %06x zero-pads it to six lowercase hex
        // digits, so 255 becomes "#0000ff" and 0xABCDEF becomes "#abcdef".
        return String.format("#%06x", random.nextInt(256 * 256 * 256));
    }

    public static PaletteItems newInstance(int state) {
        PaletteItems f = new PaletteItems();

        Bundle args = new Bundle();
        // The mode travels in the arguments bundle, which Android keeps when it re-creates the
        // fragment, so onCreate can read it again.
        args.putInt("state", state);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which is why it is called in
        // onCreate and not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        mPostCode = getArguments().getInt("state");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.palette_items, container, false);
        // Back press and outside taps do not close the dialog; in this class only the choose
        // button or a palette pick calls dismiss.
        setCancelable(false);

        // Инициализация бд

        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();

        mCreatePalette = v.findViewById(R.id.palette_button_create_new);
        mCardCopy = v.findViewById(R.id.palette_items_copy_card);
        mCopyColor = v.findViewById(R.id.palette_items_copy_color);
        mCloseMessage = v.findViewById(R.id.palette_items_close_message);

        // Скрытие поп-апа если захотел тапнуть

        mCloseMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The start height is taken once, so every frame shrinks from the same value: a
                // 200 px card at interpolatedTime 0.25 is set to 200 - 50 = 150 px.
                final int initialHeight = mCardCopy.getMeasuredHeight();

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The last frame hides the card instead of setting height 0. It also
                        // clears "copy_color", so the card stays hidden next time and
                        // PaletteColorsAdapter's add button opens the picker again instead of
                        // pasting.
                        if (interpolatedTime == 1) {
                            mCardCopy.setVisibility(View.GONE);
                            MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
                        } else {
                            mCardCopy.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                            mCardCopy.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        // Returning true tells the animation framework that the layout bounds
                        // change, so the height edits on each frame are laid out.
                        return true;
                    }
                };

                a.setDuration(250);
                mCardCopy.startAnimation(a);
            }
        });

        // Проверка если занесен в префы

        if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {
            mCardCopy.setVisibility(View.VISIBLE);
        }

        mCreatePalette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                final EditText edittext = new EditText(getContext());
                edittext.setSingleLine(true);

                builder.setTitle(getString(R.string.create_palette));
                builder.setMessage(getString(R.string.enter_name));
                builder.setView(edittext);

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // An empty name only shows a centered toast. The AlertDialog button still
                        // closes the name prompt, so the user must reopen it.
                        if (edittext.getText().toString().length() < 1) {
                            Toast toast = Toast.makeText(getContext(), getString(R.string.alert_error), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            String name = edittext.getText().toString();

                            PaletteDb item = new PaletteDb();
                            item.setName(name);

                            mPaletteDao.insert(item);

                            // The tag is "anim" only while the pulse started in the copy-color
                            // handler is running; changing it to any other value makes sure the
                            // pulse is stopped once.
                            if (mCreatePalette != null && mCreatePalette.getTag() != null && mCreatePalette.getTag().equals("anim")) {
                                AnimatorScale.setScaleAnim(false, mCreatePalette, 1000L, 1.1f);
                                mCreatePalette.setTag("asd");
                            }

                            if (mAdapter != null) {
                                // The whole list is reloaded from the DAO rather than appended to,
                                // so the adapter matches the database, and then the list scrolls
                                // to its end.
                                mAdapter.setItems(mPaletteDao.loadAll());
                                mAdapter.notifyDataSetChanged();
                                scrollToBottom();
                            }
                        }


                    }
                });

                builder.setNegativeButton(getString(R.string.cancel_options), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                builder.show();
            }
        });

        mAppleButton = v.findViewById(R.id.palette_button_choose_palette);

        mAppleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mRecycleView = v.findViewById(R.id.palette_recycle);
        mAdapter = new PaletteItemsAdapter(mPaletteDao.loadAll(), getActivity(), this);
        mRecycleView.setAdapter(mAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecycleView.setLayoutManager(linearLayoutManager);

        // Проверка постКода
        // Если постКод равен 1, то устанавливаем именной блок на "Выберите палитру" и скрываем кнопку создания
        if (mPostCode == 1) {
            TextView nameBlock = v.findViewById(R.id.nameBackgroundPalettes);
            nameBlock.setText(getString(R.string.select_palettes));
            mCreatePalette.setVisibility(View.GONE);

            // Слушатель для установки палитры
            mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecycleView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AppCompatImageView checkBox, int position) {

                    // A tap during a layout change can report NO_POSITION, which would otherwise
                    // throw when indexing the list.
                    if (position == RecyclerView.NO_POSITION) return;

                    // The row position indexes the adapter's current list, and the palette's Long
                    // id is narrowed to int for the preference and the event.
                    int id = mAdapter.getItemsInsta().get(position).getId().intValue();

                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                    // Saving the id first keeps the chosen palette after restart; the event then
                    // tells live subscribers right away.
                    editor.putInt("id_palette_mode", id);
                    editor.apply();

                    EventBus.getDefault().post(new NotifyPaletteModeEnabled(id));

                    dismiss();
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }

            }));
        }

        return v;
    }

    // Скролит список до самого нижнего

    private void scrollToBottom() {
        if (mRecycleView != null) {
            // Scrolls to the adapter's last index, as computed from
            // PaletteItemsAdapter.getItems().
            mRecycleView.scrollToPosition(mAdapter.getItems() - 1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with register in onStart so that no event is delivered to a stopped fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On register, EventBus also hands over the latest sticky NotifyWhenCopyColorToItems, so a
        // color copied while the dialog was closed still shows its card.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenCreateCopyPalette event) {
        // An item of -1 means there is nothing new to reveal, so the list is left where it is.
        if (event.item != -1) {
            // Прокручиваем список в самый нижний блок
            scrollToBottom();
        }
    }

    // Событие когда выбрал цвет в палитре

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenCopyColorToItems event) {
        // Only item 1 shows the card; any other value hides it.
        if (event.item == 1) {

            // Анимируем кнопку создания палитры, если палитра в списке одна

            if (mAdapter.getItemsInsta().size() == 1) {
                AnimatorScale.setScaleAnim(true, mCreatePalette, 1000L, 1.1f);
                mCreatePalette.setTag("anim");
            }

            // Показываем карточку со скопированным цветом

            mCardCopy.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            final int height = mCardCopy.getMeasuredHeight();

            mCardCopy.getLayoutParams().height = height;
            mCardCopy.setVisibility(View.VISIBLE);
            mCardCopy.requestLayout();
            mCopyColor.setBackgroundColor(event.color);
        } else {
            // Иначе скрываем карточку
            mCardCopy.setVisibility(View.GONE);
        }

        // Removing the sticky event stops it from being delivered again on the next onStart
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onDetach() {
        // A pending copied color does not outlive the dialog; the next open starts with no card
        // unless a new sticky event arrives.
        MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
        super.onDetach();
    }

    /**
     * Refreshes the rows from the adapter's current list without reloading from the database.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

}
