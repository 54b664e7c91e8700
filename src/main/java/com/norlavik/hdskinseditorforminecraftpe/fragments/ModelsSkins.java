/*
 * Shows a dialog of twelve body-part thumbnails, six for the main layer and six for the overlay,
 * and lets the user pick one of them. The part index given to newInstance is stored in the
 * arguments and read back in onCreate. In onViewCreated that index paints one thumbnail red and
 * records it in mLastView. Each thumbnail's click handler moves the red highlight from mLastView
 * to itself and reports its own index to the host SkinEditor through setStatePick, so at most one
 * thumbnail is red at a time.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.google.android.material.button.MaterialButton;

/**
 * Keeps no selection state beyond mLastView; the chosen part is reported to the activity as it
 * changes, and nothing is returned when the dialog closes.
 */
public class ModelsSkins extends AppCompatDialogFragment {
    View mView;
    private MaterialButton mButtonClose;
    private ImageView mMainHead;
    private ImageView mMainBody;
    private ImageView mMainRightArm;
    private ImageView mMainLeftArm;
    private ImageView mMainLeftLeg;
    private ImageView mMainRightLeg;
    private ImageView mOverlayHead;
    private ImageView mOverlayBody;
    private ImageView mOverlayLeftArm;
    private ImageView mOverlayRightArm;
    private ImageView mOverlayLeftLeg;
    private ImageView mOverlayRightLeg;
    /**
     * Part index from the arguments. As mapped by the switch in onViewCreated, 0–5 are the main
     * head, body, right arm, left arm, right leg and left leg, and 6–11 are the overlay parts in
     * the same order.
     */
    private int mNumber;
    /**
     * The thumbnail currently painted red. Every click handler repaints it grey before moving the
     * highlight, so the initial switch has to set it before any click arrives.
     */
    private ImageView mLastView;

    /**
     * Use this factory rather than the constructor. onCreate reads the "current_parts" key back
     * from the arguments, and getArguments() returns null for a fragment that was never given any.
     */
    public static ModelsSkins newInstance(int number) {
        ModelsSkins fragment = new ModelsSkins();
        Bundle args = new Bundle();
        args.putInt("current_parts", number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title and applies the RateDialog theme. setStyle has to run here,
        // before the dialog itself is created, to take effect.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
        // Reading the index from the arguments means a recreated fragment gets the same value
        // back, because the arguments are restored along with the fragment.
        mNumber = getArguments().getInt("current_parts");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        mView = inflater.inflate(R.layout.models_editor, container, false);

        // Each thumbnail is looked up once and kept in a field, so onViewCreated can highlight and
        // wire them without further lookups.
        mButtonClose = mView.findViewById(R.id.buttonCloseModels);
        mMainHead = mView.findViewById(R.id.mainHead);
        mMainBody = mView.findViewById(R.id.mainBody);
        mMainRightArm = mView.findViewById(R.id.mainRightArm);
        mMainLeftArm = mView.findViewById(R.id.mainLeftArm);
        mMainLeftLeg = mView.findViewById(R.id.mainLeftLeg);
        mMainRightLeg = mView.findViewById(R.id.mainRightLeg);
        mOverlayHead = mView.findViewById(R.id.overlayHead);
        mOverlayBody = mView.findViewById(R.id.overlayBody);
        mOverlayLeftArm = mView.findViewById(R.id.overlayLeftArm);
        mOverlayRightArm = mView.findViewById(R.id.overlayRightArm);
        mOverlayLeftLeg = mView.findViewById(R.id.overlayLeftLeg);
        mOverlayRightLeg = mView.findViewById(R.id.overlayRightLeg);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Highlights the starting part. These index numbers must match the ones the click handlers
        // below send to setStatePick; for example, the overlay right arm is 8 in both places. A
        // value outside 0–11 matches no case, so nothing is red and mLastView stays null.
        switch (mNumber) {
            case 0: mMainHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mMainHead;
                break;
            case 1: mMainBody.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mMainBody;
                break;
            case 2: mMainRightArm.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mMainRightArm;
                break;
            case 3: mMainLeftArm.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mMainLeftArm;
                break;
            // The legs are numbered right then left (4 is right, 5 is left), which differs from
            // the order of the field declarations. Overlay cases 10 and 11 follow the same
            // right-then-left order.
            case 4: mMainRightLeg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mMainRightLeg;
                break;
            case 5: mMainLeftLeg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mMainLeftLeg;
                break;
            case 6: mOverlayHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mOverlayHead;
                break;
            case 7: mOverlayBody.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mOverlayBody;
                break;
            case 8: mOverlayRightArm.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mOverlayRightArm;
                break;
            case 9: mOverlayLeftArm.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mOverlayLeftArm;
                break;
            case 10: mOverlayRightLeg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mOverlayRightLeg;
                break;
            case 11: mOverlayLeftLeg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                mLastView = mOverlayLeftLeg;
                break;
        }

        // Each thumbnail gets its own handler, and the handlers differ only in the index they
        // report. The view argument is the clicked thumbnail itself, which is why it can be
        // compared with mLastView and cast to ImageView.
        mMainHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the part that is already highlighted does nothing, so setStatePick is
                // not called twice in a row for the same index.
                if (mLastView != view) {
                    // Repaints the previous selection in the unselected grey, then marks the
                    // clicked thumbnail red. mLastView is updated last, so the next click clears
                    // the right view. The cast of getActivity() requires the host activity to be a
                    // SkinEditor.
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(0);
                }
            }
        });
        mMainBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(1);
                }            }
        });
        mMainRightArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(2);
                }            }
        });
        mMainLeftArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(3);
                }            }
        });
        mMainRightLeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(4);
                }            }
        });
        // The left leg reports 5, matching case 5 of the switch, even though its field is declared
        // before the right leg's.
        mMainLeftLeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(5);
                }            }
        });
        mOverlayHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(6);
                }            }
        });
        mOverlayBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(7);
                }            }
        });
        mOverlayRightArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(8);
                }            }
        });
        mOverlayLeftArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(9);
                }            }
        });
        mOverlayRightLeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(10);
                }
            }
        });
        mOverlayLeftLeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastView != view) {
                    mLastView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_dark));
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_red_600));
                    mLastView = (ImageView) view;
                    ((SkinEditor)getActivity()).setStatePick(11);
                }            }
        });

        // cancel() fires any cancel listener on the dialog before dismissing it, which is the same
        // path a back press takes.
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
    }
}
