/**
 * Loads the game's sprite sets one stage per runStep call, so the work can be spread over many
 * calls. resetSteps sets step to -1; the first runStep then loads resource "/2". The next
 * stepTable.length calls each load the sprite named by one table row and apply that row's colour,
 * alpha and frame setup. Later stages load sprite sets 0 and 1, prepare their frames in slices,
 * then clear the effect slot and request garbage collection. An exception is printed and step is
 * not advanced, so the next call retries the same stage.
 */
public final class Bootstrap {
    // {sprite id, 0 = prepare frames right away, setColor value or -1, setAlpha value or -1}
    public static final int[][] stepTable = {
            {8, 1, -1, -1},
            {5, 0, -1, -1},
            {12, 0, 13635584, -1},
            {37, 0, 6675454, -1},
            {24, 1, -1, -1},
            {19, 0, -1, -1},
            {25, 0, -1, -1},
            {6, 0, -1, -1},
            {11, 0, -1, -1},
            {18, 0, -1, -1},
            {13, 0, -1, 144},
            {32, 0, -1, -1},
            {14, 0, -1, -1},
            {7, 0, -1, -1},
            {31, 1, -1, -1},
    };

    /**
     * Set by runStep once every stage has run; resetSteps does not clear it.
     */
    public static boolean loaded;
    /**
     * Stage index: -1 loads the resource, 0 to 14 index stepTable rows, and 15 to 31 are the fixed
     * stages that follow.
     */
    public static int step;

    /**
     * True for each sprite id listed in stepTable plus 0 and 1, which are exactly the ids runStep
     * loads.
     */
    public static final boolean isKnownId(int objId) {
        if (objId != 8 && objId != 5 && objId != 12 && objId != 37 && objId != 24 && objId != 19 && objId != 25
                && objId != 6 && objId != 11 && objId != 18 && objId != 13 && objId != 32 && objId != 14
                && objId != 7 && objId != 31 && objId != 0 && objId != 1) {
            return false;
        }
        return true;
    }

    public static final void resetSteps() {
        // Call this before the first runStep; a static int starts at 0, so without it the "/2"
        // stage would be skipped.
        step = -1;
    }

    public static final void runStep() {
        try {
            if (step == -1) {
                GameCanvas.loadResource("/2");
                ++step;
            } else if (step >= 0 && step < stepTable.length) {
                // A row whose sprite id is -1 would use up a stage without loading anything.
                if (stepTable[step][0] != -1) {
                    int id = stepTable[step][0];
                    GameCanvas.sprites[id] = GameCanvas.loadSpriteSet(id);
                    if (stepTable[step][2] != -1) {
                        GameCanvas.sprites[id].setColor(0, stepTable[step][2]);
                    }
                    if (stepTable[step][3] != -1) {
                        GameCanvas.sprites[id].setAlpha(0, stepTable[step][3]);
                    }
                    // Column 1 equal to 0 prepares the frames now. For example, row {13, 0, -1,
                    // 144} loads sprite 13, sets alpha 144, then sets frame range 0..-1 and
                    // updates. Row {8, 1, -1, -1} skips this step.
                    if (stepTable[step][1] == 0) {
                        GameCanvas.sprites[id].setFrameRange(0, 0, -1, -1);
                        GameCanvas.sprites[id].update();
                    }
                }
                ++step;
            } else if (step == stepTable.length) {
                GameCanvas.sprites[0] = GameCanvas.loadSpriteSet(0);
                ++step;
            } else if (step == stepTable.length + 1) {
                GameCanvas.sprites[1] = GameCanvas.loadSpriteSet(1);
                ++step;
            } else if (step == stepTable.length + 2) {
                // Empty stages still use up one call each, so the total number of calls stays
                // fixed.
                ++step;
            } else if (step == stepTable.length + 3) {
                ++step;
            } else if (step == stepTable.length + 4) {
                // The frames of set 0 are prepared in three slices (0-50, 51-100, 101-150), one
                // slice per call.
                GameCanvas.sprites[0].setFrameRange(0, 0, 50, -1);
                ++step;
            } else if (step == stepTable.length + 5) {
                GameCanvas.sprites[0].setFrameRange(0, 51, 100, -1);
                ++step;
            } else if (step == stepTable.length + 6) {
                GameCanvas.sprites[0].setFrameRange(0, 101, 150, -1);
                ++step;
            } else if (step == stepTable.length + 7) {
                ++step;
            } else if (step == stepTable.length + 8) {
                ++step;
            } else if (step == stepTable.length + 9) {
                ++step;
            } else if (step == stepTable.length + 10) {
                // Set 1 is prepared the same way, but its last slice runs to 170.
                GameCanvas.sprites[1].setFrameRange(0, 0, 50, -1);
                ++step;
            } else if (step == stepTable.length + 11) {
                GameCanvas.sprites[1].setFrameRange(0, 51, 100, -1);
                ++step;
            } else if (step == stepTable.length + 12) {
                GameCanvas.sprites[1].setFrameRange(0, 101, 170, -1);
                ++step;
            } else if (step == stepTable.length + 13) {
                ++step;
            } else if (step == stepTable.length + 14) {
                ++step;
            } else if (step == stepTable.length + 15) {
                ++step;
            } else if (step == stepTable.length + 16) {
                GameCanvas.clearEffectSlot();
                System.gc();
                ++step;
            }

            // With 15 rows, loaded becomes true when step reaches 32, right after the
            // garbage-collection stage.
            if (step >= stepTable.length + 17) {
                loaded = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
