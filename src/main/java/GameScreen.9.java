import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   private static int[] buffer;
   private static int frameTick;
   private static int frameCount;
   private static byte[] chunkIend = "IEND".getBytes();
   private static byte[] chunkIdat = "IDAT".getBytes();
   private static byte[] chunkBuffer = new byte[4096];
   private static byte[] backBufferData = new byte[48923];
   private static int frameCounter;
   private static byte[] mapData = new byte[48923];
   private static int cursorRow2 = 0;
   private static int cursorIndex = 0;
   private static int selectedRow;
   private static int selectedCol;
   private static int frameRatio;
   private static int frameWidth;
   private static int currentTime2;
   private static int frameDelta;
   private static boolean redraw;
   private static int skipFrames;
   private static int averageDelta;
   private static short[] shortTable;
   private static int[] intTable;
   private static boolean drawSuppressed;
   private static int handleCommand;
   private static String[] strings = new String[181];
   private static int[] itemCounts = new int[20];
   private static int moveCount = 0;
   private static boolean hasEffects2;
   private static int fadeStep;
   private static int moveCount2;
   private static int moveCount3;
   private static int moveCount4;
   private static int animFrame2;
   private static int cursorY;
   private static int comboCount2;
   private static int comboBonus;
   private static int dialogState;
   private static int dialogTimer;
   private static int fadeLevel;
   private static String statusText;
   private static Effect[] effects;
   private static boolean hasActiveEffect;
   private static int[] cooldownIndexes;
   private static int[] columnHeights;
   private static int[] achievementFlags;
   private static int continueSlot;
   private static int selectIndex;
   private static int levelIndex2;
   private static int levelCounter;
   private static int[] cardX;
   private static int[] cardY;
   private static ActorState[] cells;
   private static int bonusPoints;
   private static boolean alternateStyle;
   private static int challengeLevel;
   private static int challengeRow;
   private static int menuMode;
   private static int gameLevel;
   private static boolean flipped;
   private static int currentMenu;
   private static int displayedScore;
   private static int lastScoreUpdate;
   private static int[] comboTable;
   private static boolean dragging;
   private static boolean dragLocked;
   private static boolean comboActive;
   private static Effect2[] effects2;
   private static int resetTick;
   private static boolean hasBonus;
   private static int bonusTimer;
   private static int fadeEndTick;
   private static boolean inTransition;
   private static boolean timedOut;
   private static int baseDelay;
   private static boolean anyActive;
   private static boolean flagB;
   private static int[] columnStates;
   private static boolean actionPending;
   private static int pulseTime;
   private static int pulseOffset;
   private static int boardHeight;
   private static int boardOriginX;
   private static int boardBottom;

   private static boolean trySpawnEffect(int kind, int x, int y, int extra, int count) {
      for(int index = 0; index < 30; ++index) {
         if (!effects[index].active) {
            initEmitter(index, kind, x, y, extra, count, false);
            return true;
         }
      }

      return false;
   }

   private static void initEmitter(int index, int kind, int x, int y, int extra, int count, boolean init) {
      if (init) {
         effects[index].particles = new Particle[60];
         effects[index].active = false;
         effects[index].originX = 0;
         effects[index].originY = 0;
         effects[index].accel = 0;
      } else {
         effects[index].active = true;
      }

      effects[index].originX = x;
      effects[index].originY = y;
      int p;
      if (init) {
         for(p = 0; p < 60; ++p) {
            effects[index].particles[p] = new Particle();
         }

      } else {
         for(p = 0; p < count; ++p) {
            int rangeX = boardHeight >> 1;
            int rangeY = boardHeight >> 1;
            int divVy = 1;
            int divVx = 1;
            int lifeRange = 800;
            effects[index].accel = 256 * frameDelta / 100;
            switch(kind) {
               case 2:
                  effects[index].accel = 256 * frameDelta / 50;
                  rangeX = boardHeight;
                  rangeY = 0;
                  divVy = 0;
                  divVx = 2;
                  lifeRange = 400;
                  break;
               case 3:
                  rangeX = measureText(4, "" + displayedScore) >> 1;
                  rangeY = 1300 * getFontHeight(4) >> 10 >> 1;
                  break;
               case 4:
                  effects[index].accel = 512 * frameDelta / 68;
                  rangeX = measureText(4, effects2[0].text) >> 1;
                  rangeY = 512 * getFontHeight(4) >> 10;
                  divVx = 1;
                  divVy = 0;
                  lifeRange = 900;
                  break;
               case 5:
                  effects[index].accel = 512 * frameDelta / 126;
                  rangeX = 6;
                  rangeY = 7;
                  divVx = 1;
                  divVy = -4;
                  lifeRange = 900;
            }

            int signX = -1;
            if (nextRandom() % 2 == 1) {
               signX = 1;
            }

            int signY = -1;
            if (nextRandom() % 2 == 1) {
               signY = 1;
            }

            // particle positions are fixed-point with 10 fractional bits
            if (rangeX != 0) {
               effects[index].particles[p].x = effects[index].originX + signX * (nextRandom() % rangeX) << 10;
            } else {
               effects[index].particles[p].x = effects[index].originX;
            }

            if (rangeY != 0) {
               effects[index].particles[p].y = effects[index].originY + signY * (nextRandom() % rangeY) << 10;
            } else {
               effects[index].particles[p].y = effects[index].originY - 10 << 10;
            }

            if (divVx != 0) {
               effects[index].particles[p].vx = randomOffset() / divVx;
            } else {
               effects[index].particles[p].vx = 0;
            }

            if (divVy != 0) {
               effects[index].particles[p].vy = randomOffset() / divVy;
            } else {
               effects[index].particles[p].vy = 0;
            }

            effects[index].particles[p].type = nextRandom() % 3;
            effects[index].particles[p].life = nextRandom() % lifeRange;
         }

      }
   }

   private static void updateParticles() {
      for(int i1 = 0; i1 < 30; ++i1) {
         if (effects[i1].active) {
            boolean z1 = false;

            for(int i2 = 0; i2 < 60; ++i2) {
               effects[i1].particles[i2].x += effects[i1].particles[i2].vx * frameDelta / 80;
               effects[i1].particles[i2].vy += effects[i1].accel;
               effects[i1].particles[i2].y += effects[i1].particles[i2].vy * frameDelta / 80;
               effects[i1].particles[i2].life -= frameDelta;
               if (effects[i1].particles[i2].life > 0) {
                  z1 = true;
               }
            }

            effects[i1].active = z1;
         }
      }

   }

   private static void drawParticles() {
      hasActiveEffect = false;

      for(int i1 = 0; i1 < 30; ++i1) {
         if (effects[i1].active) {
            for(int i2 = 0; i2 < 60; ++i2) {
               if (effects[i1].particles[i2].life > 0) {
                  hasActiveEffect = true;
                  drawFrame(14 + effects[i1].particles[i2].type, effects[i1].particles[i2].x >> 10, effects[i1].particles[i2].y >> 10, 3, 0);
               }
            }
         }
      }

   }

   private static void playEffect(int kind, int x, int y, int extra, int level) {
      switch(kind) {
         case 1:
            if (level > 10) {
               level = 10;
            }

            trySpawnEffect(kind, x, y, extra, (level << 10) / 10 * 60 >> 10);
            return;
         case 2:
            trySpawnEffect(kind, x, y, 3, 30);
            return;
         case 3:
            if (level > 10) {
               level = 10;
            }

            trySpawnEffect(kind, x, y, extra, (level << 10) / 10 * 60 >> 10);
            return;
         case 4:
            trySpawnEffect(kind, x, y, 6, 60);
            break;
         case 5:
            if (level > 10) {
               level = 10;
            }

            trySpawnEffect(kind, x, y, extra, (level << 10) / 10 * 60 >> 10);
      }

   }

   private static int findPendingMessage() {
      for(int i1 = 0; i1 < 57; ++i1) {
         if (achievementFlags[i1] == 1) {
            return i1;
         }
      }

      return -1;
   }

   private static void showMessage(int item) {
      if (item == 7) {
         showMessage(strings[133]);
      } else if (item >= 9 && item <= 12) {
         showMessage(strings[134 + (item - 9)]);
      } else if (item >= 26 && item <= 30) {
         showMessage(strings[138 + (item - 26)]);
      } else if (item >= 1 && item <= 6) {
         showMessage(strings[31 + (item - 1)]);
      } else if (item >= 44 && item <= 51) {
         String text = "";
         if (alternateStyle) {
            int row = challengeRow + 1;
            int bonus;
            if ((bonus = comboTable[30 + (challengeLevel << 3) + challengeRow]) > 0) {
               replacePlaceholder(strings[165], "" + bonus, 1);
            }

            String label = "";
            switch(challengeLevel) {
               case 0:
                  label = strings[25];
                  break;
               case 1:
                  label = strings[26];
                  break;
               case 2:
                  label = strings[27];
                  break;
               case 3:
                  label = strings[28];
                  break;
               case 4:
                  label = strings[29];
                  break;
               case 5:
                  label = strings[30];
            }

            switch(menuMode) {
               case 1:
                  String[] args = new String[]{label, "" + row, "" + getSlotTwo(1, gameLevel - 1)};
                  text = replacePlaceholders(strings[161], args);
                  break;
               case 2:
                  String[] args2 = new String[]{label, "" + row};
                  text = replacePlaceholders(strings[162], args2);
                  break;
               case 3:
                  String[] args3 = new String[]{label, "" + row, "" + getSlotTwo(3, gameLevel - 1)};
                  text = replacePlaceholders(strings[163], args3);
                  break;
               case 4:
                  String[] args4 = new String[]{label, "" + row, "" + getSlotTwo(4, gameLevel - 1)};
                  text = replacePlaceholders(strings[164], args4);
            }
         } else {
            int level = gameLevel;
            switch(menuMode) {
               case 1:
                  String[] args5 = new String[]{"" + level, "" + getSlotTwo(1, gameLevel - 1)};
                  text = replacePlaceholders(strings[157], args5);
                  break;
               case 2:
                  String[] args6 = new String[]{"" + level};
                  text = replacePlaceholders(strings[158], args6);
                  break;
               case 3:
                  String[] args7 = new String[]{"" + level, "" + getSlotTwo(3, gameLevel - 1)};
                  text = replacePlaceholders(strings[159], args7);
                  break;
               case 4:
                  String[] args8 = new String[]{"" + level, "" + getSlotTwo(4, gameLevel - 1)};
                  text = replacePlaceholders(strings[160], args8);
            }
         }

         showMessage(text);
      } else if (item >= 13 && item <= 25) {
         showMessage(strings[144 + (item - 13)]);
      } else if (item >= 31 && item <= 43) {
         showMessage(strings[53 + (item - 31)]);
      } else if (item == 53) {
         showMessage(strings[143]);
      } else if (item == 8) {
         showMessage(strings[167]);
      } else if (item == 52) {
         String text;
         if (alternateStyle) {
            text = "";
            if (hasBonus) {
               text = replacePlaceholder(strings[166], "" + comboTable[30 + (challengeLevel << 3) + challengeRow], 1);
            }

            String[] args8 = new String[]{"" + sumScores(), text};
            showMessage(text = replacePlaceholders(strings[129], args8));
         } else {
            showMessage(strings[128]);
         }
      } else if (item == 54) {
         showMessage(strings[130]);
      } else if (item == 55) {
         showMessage(strings[179]);
      } else if (item == 56) {
         showMessage(strings[180]);
      }

      achievementFlags[item] = 2;
      dragging = true;
      dragLocked = false;
   }

   private static void clearMessageFlags() {
      for(int i1 = 0; i1 < 57; ++i1) {
         achievementFlags[i1] = 0;
      }

   }

   private static void updateTimer() {
      int index = cooldownIndexes[levelIndex2];
      int elapsed;
      int step;
      if ((step = (elapsed = currentTime2 - selectIndex) / columnHeights[index + 1]) > columnHeights[index] - 1) {
         ++levelCounter;
      }

   }

   private static void initActor(ActorState actor, int id, int kind, int tick, int extra) {
      actor.id = id;
      actor.active = true;
      actor.kind = kind;
      actor.kindTick = tick;
      actor.duration = 0;
      actor.durationTick = 0;
      actor.pendingValue = 0;
      actor.pendingValue2 = 0;
      actor.pendingTick = 0;
      actor.moveX = 0;
      actor.moveY = 0;
      actor.flag = 0;
      actor.spriteIndex = 0;
      actor.count = 0;
      actor.shiftX = 0;
      actor.offsetX = 0;
      actor.shiftY = 0;
      actor.extraA = 0;
      actor.extraB = 0;
   }

   private static void copyActor(ActorState src, ActorState dst) {
      dst.id = src.id;
      dst.active = src.active;
      dst.kind = src.kind;
      dst.kindTick = src.kindTick;
      dst.duration = src.duration;
      dst.durationTick = src.durationTick;
      dst.pendingValue = src.pendingValue;
      dst.pendingValue2 = src.pendingValue2;
      dst.pendingTick = src.pendingTick;
      dst.moveX = src.moveX;
      dst.moveY = src.moveY;
      dst.flag = src.flag;
      dst.spriteIndex = src.spriteIndex;
      dst.count = src.count;
      dst.shiftX = src.shiftX;
      dst.offsetX = src.offsetX;
      dst.shiftY = src.shiftY;
      dst.extraA = src.extraA;
      dst.extraB = src.extraB;
   }

   private static void setActorPosition(int index, int kind) {
      cells[index].kind = kind;
      cells[index].kindTick = currentTime2;
   }

   private static void setActorDelay(int index, int arg) {
      cells[index].duration = 500;
      cells[index].durationTick = currentTime2;
   }

   private static void addActorOffset(int index, int amount) {
      cells[index].shiftX += amount;
      cells[index].shiftY += amount;
   }

   private static void setActorSpeed(int index, int value, int value2) {
      cells[index].pendingValue = value;
      cells[index].pendingValue2 = value2;
      cells[index].pendingTick = currentTime2;
   }

   private static void stopActorSpeed(int index) {
      setActorPosition(index, cells[index].pendingValue);
      cells[index].pendingValue = 0;
      cells[index].pendingValue2 = 0;
      cells[index].pendingTick = 0;
   }

   private static void setActorAnim(int index, int anim, int frame) {
      cells[index].moveX = anim;
      cells[index].moveY = frame;
   }

   private static void setActorLevel(int index) {
      int sprite = 0;
      if (cells[index].id >= 1 && cells[index].id <= 8) {
         sprite = 539 + (cells[index].id - 1);
      } else if (cells[index].id >= 101 && cells[index].id <= 108) {
         sprite = 1 + (cells[index].id - 101);
      } else if (cells[index].id >= 201 && cells[index].id <= 205) {
         sprite = 9 + (cells[index].id - 201);
      } else if (cells[index].id == 501) {
         sprite = 547;
      }

      cells[index].spriteIndex = sprite;
   }

   private static int getActorSprite(int id) {
      switch(id) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 108:
            return 702;
         case 101:
            return 703;
         case 102:
            return 704;
         case 103:
            return 705;
         case 104:
            return 706;
         case 105:
            return 708;
         case 106:
            return 707;
         case 107:
            return 709;
         default:
            return -1;
      }
   }

   private static int computeActorLevel(int index, int level) {
      int cooldownIndex = cooldownIndexes[level];
      int elapsed;
      int step;
      if ((step = (elapsed = currentTime2 - cells[index].kindTick) / columnHeights[cooldownIndex + 1]) > columnHeights[cooldownIndex] - 1) {
         step = columnHeights[cooldownIndex] - 1;
      }

      if (columnHeights[cooldownIndex] == 0) {
         step = 0;
      } else {
         cells[index].spriteIndex = columnHeights[cooldownIndex + 2 + step];
      }

      return step;
   }

   private static boolean isActorReady(int index) {
      int slot = 0;
      if (cells[index].kind == 21) {
         if (cells[index].id >= 1 && cells[index].id <= 8) {
            slot = 1 + (cells[index].id - 1);
         } else if (cells[index].id == 501) {
            slot = 9;
         }
      } else if (cells[index].kind == 22) {
         if (cells[index].id >= 1 && cells[index].id <= 8) {
            slot = 10 + (cells[index].id - 1);
         }
      } else if (cells[index].kind == 5) {
         if (cells[index].id != 108 && (cells[index].id < 1 || cells[index].id > 8)) {
            if (cells[index].id >= 101 && cells[index].id <= 107) {
               slot = 31 + (cells[index].id - 101);
            }
         } else {
            slot = 30;
         }
      } else if (cells[index].kind == 102) {
         switch(cells[index].id) {
            case 101:
               slot = 18;
               break;
            case 102:
               slot = 19;
               break;
            case 103:
               return false;
            case 104:
               slot = 20;
               break;
            case 105:
               slot = 21;
               break;
            case 106:
               slot = 22;
               break;
            case 107:
               slot = 23;
               break;
            case 108:
               return false;
            case 201:
               slot = 25;
               break;
            case 202:
               slot = 26;
               break;
            case 203:
               slot = 27;
               break;
            case 204:
               slot = 28;
               break;
            case 205:
               slot = 29;
         }
      } else if (cells[index].kind == 103) {
         slot = 24;
      }

      int cooldownIndex = cooldownIndexes[slot];
      int interval = columnHeights[cooldownIndex + 1];
      int count = columnHeights[cooldownIndex];
      if (currentTime2 - cells[index].kindTick > interval * count) {
         return true;
      } else {
         return false;
      }
   }

   private static void drawActorItem(int index, int elapsed, int fill) {
      int drawIndex = index;
      if (flipped) {
         // mirror the row when the board is flipped
         int row = index / 7;
         int col = index % 7;
         int flip;
         drawIndex = (flip = 7 - row) * 7 + col;
      }

      int tier;
      if (elapsed < baseDelay) {
         tier = 0;
      } else if (elapsed < baseDelay + (baseDelay >> 1)) {
         tier = 1;
      } else {
         tier = 2;
      }

      drawValue("" + elapsed, tier, cardX[index] + boardOriginX + cells[index].offsetX, cardY[drawIndex] + boardBottom + cells[drawIndex].shiftY);
      playEffect(3, cardX[index] + boardOriginX + cells[index].offsetX, cardY[drawIndex] + boardBottom + cells[drawIndex].shiftY, fill, 5);
   }

   private static void drawActorIcon(int index, int state, int fill) {
      int drawIndex = index;
      if (flipped) {
         // mirror the row when the board is flipped
         int row = index / 7;
         int col = index % 7;
         int flip;
         drawIndex = (flip = 7 - row) * 7 + col;
      }

      int icon = 0;
      switch(state) {
         case 1:
            icon = 6;
            break;
         case 2:
            icon = 1;
            break;
         case 3:
            icon = 5;
      }

      playEffect(1, cardX[index] + boardOriginX + cells[index].offsetX, cardY[drawIndex] + boardBottom + cells[drawIndex].shiftY, icon, fill);
   }

   private static void setGameMode(int menu) {
      currentMenu = menu;
      switch(menu) {
         case 1:
            saveQuickSave();
            resetStyles();
            resetView();
            clearMessageFlags();
            updateUnlocks();
            updateRewardFlags();
            unlockTypeFlags();
            unlockCountFlags();
            return;
         case 2:
            if ((continueSlot = findPendingMessage()) > 0) {
               showMessage(continueSlot);
            }
            break;
         case 3:
            saveQuickSave();
            resetStyles();
            resetView();
            clearMessageFlags();
            updateUnlocks();
            updateRewardFlags();
            unlockTypeFlags();
            unlockCountFlags();
            return;
         case 4:
            if ((continueSlot = findPendingMessage()) > 0) {
               showMessage(continueSlot);
               return;
            }
            break;
         case 5:
            comboActive = false;
            setSelection(0, true);

            for(int index = 0; index < 56; ++index) {
               if (cells[index].kind == 101 && cells[index].id > 200 && cells[index].id <= 205) {
                  setActorPosition(index, 102);
               }
            }

            resetTick = currentTime2;
            displayedScore = bonusPoints;
            lastScoreUpdate = 0;
            inTransition = false;
            timedOut = false;
            anyActive = false;
            flagB = false;
            clearTargets();
            actionPending = true;
            pulseTime = currentTime2;
            pulseOffset = 0;
            return;
         case 6:
            convertSpecialTiles();
            shuffleBoard();
            achievementFlags[52] = 1;
            bonusTimer = currentTime2;
            fadeEndTick = currentTime2;
            inTransition = false;
            if (menuMode != 2) {
               for(int index = 0; index < columnStates.length; ++index) {
                  columnStates[index] = 0;
               }

               return;
            }
            break;
         case 7:
            if ((continueSlot = findPendingMessage()) > 0) {
               showMessage(continueSlot);
            }
            break;
         case 8:
            convertSpecialTiles();
            playCue();
            shuffleBoard();
            fadeEndTick = currentTime2;
            return;
         case 9:
            achievementFlags[55] = 1;
            if ((continueSlot = findPendingMessage()) > 0) {
               showMessage(continueSlot);
               return;
            }
            break;
         default:
            return;
      }

   }
}
