/*
 * Fragment that forwards three requests to a listener: slide a fragment into the sub container,
 * slide one out, or pass a Bundle on. Subclasses call the listener without a null check, so it
 * must be set first.
 */
package valrario.abus.com.valrario.basic;

import android.os.Bundle;

public abstract class SubFragment extends BasicFragment {
    protected SubFragmentInterface subFragmentListener;

    public void setSubFragmentListener(SubFragmentInterface subFragmentListener) {
        this.subFragmentListener = subFragmentListener;
    }

    public interface SubFragmentInterface{
        void fadeInSubContainer(BasicFragment basicFragment, float ato1x, float ato2x, float bto1y, float bto2y);

        void fadeOutSubContainer(BasicFragment basicFragment, float ato1x, float ato2x, float bto1y, float bto2y);

        void subFragmentBundle (Bundle bundle);


    }

}
