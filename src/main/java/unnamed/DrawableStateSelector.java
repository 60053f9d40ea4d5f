package unnamed;

import android.util.StateSet;

import java.util.ArrayList;

/**
 * Runs the animator of the first entry whose state spec matches the view state. The previous
 * animator is cancelled when the match changes.
 */
final class DrawableStateSelector{

   /**
     * Holds the state-based animations.
     */
   private final ArrayList<StateEntry> entries = new ArrayList<StateEntry>();
   /**
     * The entry that was last matched.
     */
   private StateEntry activeEntry = null;
   /**
     * The animation that is currently running, if any.
     */
   AnimatorCompat currentDrawable = null;
   /**
     * Listens for animation events.
     */
   private final AnimatorCompat.AnimatorListener drawableListener = new AnimatorCompat.AnimatorListenerAdapter2() {
            /**
             * Clears the reference to the animation if it is the current one.
             */
           @Override
           public void onStart(AnimatorCompat animator) {
               if (DrawableStateSelector.this.currentDrawable == animator) {
                   DrawableStateSelector.this.currentDrawable = null;
               }
           }
       };

   /**
     * Add a new animation for a particular set of states. All states in
     * stateSpec must be active.
     *
     * @param stateSpec The states to match.
     * @param drawable The animation to use when in the specified states.
     */
   public void addState(final int[] stateSpec, final AnimatorCompat drawable) {
       final StateEntry entry = new StateEntry(stateSpec, drawable);
       drawable.setListener(this.drawableListener);
       this.entries.add(entry);
   }

   /**
     * Sets the current state set and starts the corresponding animation.
     *
     * @param state The current view state set.
     */
   void setState(final int[] state) {
       final ArrayList<StateEntry> list = this.entries;
       final int size = list.size();
       StateEntry activeEntry = null;
       int i = 0;
       // Entries are tried in the order addState added them and the first match wins. A more
       // specific spec must be added before a broader one, such as an empty spec, which matches
       // any state.
       while (i < size) {
           final StateEntry entry = list.get(i);
           if (StateSet.stateSetMatches(entry.stateSpec, state)) {
               activeEntry = entry;
               break;
           }
           ++i;
       }
       final StateEntry activeEntry2 = this.activeEntry;
       // Nothing restarts while the same entry keeps matching. When nothing matches, activeEntry
       // becomes null and no animator runs.
       if (activeEntry != activeEntry2) {
           if (activeEntry2 != null) {
               this.exitCurrent();
           }
           this.activeEntry = activeEntry;
           if (activeEntry != null) {
               this.enterEntry(activeEntry);
           }
       }
   }

   /**
     * Starts a new animation.
     *
     * @param entry The animation to start.
     */
   private void enterEntry(final StateEntry entry) {
       entry.drawable.start();
       this.currentDrawable = entry.drawable;
   }

   /**
     * Stops the running animation, if any.
     */
   private void exitCurrent() {
       final AnimatorCompat currentDrawable = this.currentDrawable;
       if (currentDrawable != null) {
           currentDrawable.cancel();
           this.currentDrawable = null;
       }
   }

   public void stop() {
       // Uses end() rather than the cancel() of exitCurrent and leaves activeEntry set. A later
       // setState with the same states will therefore not restart the animator.
       final AnimatorCompat currentDrawable = this.currentDrawable;
       if (currentDrawable != null) {
           currentDrawable.end();
           this.currentDrawable = null;
       }
   }

   static class StateEntry
   {
       final AnimatorCompat drawable;
       final int[] stateSpec;

       StateEntry(final int[] stateSpec, final AnimatorCompat drawable) {
           this.stateSpec = stateSpec;
           this.drawable = drawable;
       }
   }
}
