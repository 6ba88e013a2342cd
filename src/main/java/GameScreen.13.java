import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{

    private static void processCell(int idx) {
        if(!cells[idx].active)
            return;

        if((cells[idx].state == 1) || (cells[idx].lock != 0 && cells[idx].group == 103) || (cells[idx].state == 0x65 && (cells[idx].kind == 201 || cells[idx].kind == 202 || cells[idx].kind == 203
                || cells[idx].kind == 204 || cells[idx].kind == 205)))
            return;

        switch(cells[idx].state) {
            case 1: // '\001'
                return;

            case 21: // '\025'
                if (animPhase3 != 105) {
                    int curPos = indexInQueue(idx);
                    if (curPos != -1) {
                        removeQueueAt(curPos);
                    } else {
                        boxPositions[boxCount] = idx;
                        boxCount++;
                        bonusA++;
                    }
                    if (firstQueuedAction() != 0) {
                        if (isAlternatingPair()) {
                            resolveAlternating();
                            return;
                        } else if (hasActionChain()) {
                            resolveChain();
                            return;
                        }
                    } else if (animPhase3 == 0) {
                        int queuePos = indexInQueue(idx);
                        if (queuePos != -1) {
                            removeQueueAt(queuePos);
                        }
                    }
                    setActorSpeed(idx, 22, 0);
                } else {
                    if (animPhase3 == 107 || animPhase3 == 106) {
                        int curPos = indexInQueue(idx);
                        if (curPos == -1) {
                            boxPositions[boxCount] = idx;
                            boxCount++;
                        }
                        setActorSpeed(idx, 0, 0);
                        setActorPosition(idx, 21);
                    } else {
                        // 加入队列
                        if (indexInQueue(idx) == -1) {
                            boxPositions[boxCount] = idx;
                            boxCount++;
                        }
                    }
                }
                return;

            case 22:
                if (indexInQueue(idx) == -1) {
                    // 加入队列
                    boxPositions[boxCount] = idx;
                    boxCount++;
                    bonusA++;

                    setActorSpeed(idx, 21, 0);
                    if (animPhase3 != 106 && autoRepeat) {
                        if (!allSameKind())
                            resolveSelection();
                        else
                            cells[idx].active = false;
                        return;
                    }

                    // 队列前两个图块种类相同
                    if (animPhase3 != 106 && boxCount >= 2 && hasMatchingPair() && menuMode != 2) {
                        beginSelection();
                    } else if (firstQueuedAction() != 0) {

                        if (isAlternatingPair()) {
                            resolveAlternating();

                        } else {
                            if (animPhase3 == 102) {
                                resolveChain();
                                return;
                            }
                        }
                    }
                }
                return;

            case 31:
                if (animPhase3 != 105) {
                    // 从队列中移除该图块
                    for (int i = 0; i < boxCount; i ++) {
                        if (boxPositions[i] == idx)
                            removeQueueAt(i);
                    }
                    setActorPosition(idx, 22);
                } else {
                    // 加入队列
                    int curPos = indexInQueue(idx);
                    if (curPos == -1) {
                        boxPositions[boxCount] = idx;
                        boxCount++;
                    }
                }
                return;

            case 33:
                bonusA++;

                // 加入队列
                boxPositions[boxCount] = idx;
                boxCount++;
                setActorPosition(idx, 21);

                if(animPhase3 != 107 && animPhase3 != 106) {
                    if(autoRepeat) {
                        if(!allSameKind())
                            resolveSelection();
                        else
                            cells[idx].active = false;
                        return;
                    }

                    // 队列前两个图块种类相同
                    if (boxCount >= 2 && hasMatchingPair() && menuMode != 2) {
                        beginSelection();
                        return;
                    } else if (boxCount >= 2 && hasMatchingPair() && menuMode == 2) {
                        resolvePairMatch();

                    } else if (firstQueuedAction() != 0) {

                        if (isAlternatingPair()) {
                            resolveAlternating();

                        } else if (hasActionChain()) {
                            resolveChain();
                            return;
                        }
                    } else if (boxCount >= 2) {
                        comboTimer = 0;

                        if (animPhase3 != 105)
                            resetSelection(2);

                        else
                            dropQueueHead(2);
                        return;
                    }
                } else {
                    if (animPhase3 == 106 && boxCount == 5) {
                        scoreMatches();
                        clearPending();
                    }
                }

                return;

            case 101:
                if (autoRepeat) {
                    if (cells[idx].kind != 0x66)
                        resolveSelection();
                    else {
                        minSpawnCount = 0;
                        autoRepeat = false;
                        lastActionTime = 0;
                    }
                }

                int actTile = -1;

                // 查找当前激活的图块
                if (animPhase3 == 0) {
                    for (int i = 0; i < boxCount; i++) {
                        if (cells[boxPositions[i]].state != 102)
                            continue;

                        actTile = boxPositions[i];
                        break;
                    }
                } else {
                    actTile = activeCell;
                }

                // 按激活图块的种类处理
                if (actTile != -1) {
                    switch (cells[actTile].kind) {
                        case 0x65:
                            if (cells[idx].kind == 108) {

                                removeQueueAt(indexInQueue(actTile));

                                setActorPosition(actTile, 103);

                            } else {
                                if (!isAlternatingPair()) {
                                    removeQueueAt(indexInQueue(actTile));

                                    setActorPosition(actTile, 101);

                                    // 重置选择
                                    clearPending();
                                }
                            }
                            break;

                        case 0x66:
                            if (cells[idx].kind == 108) {
                                removeQueueAt(indexInQueue(actTile));

                                setActorPosition(actTile, 103);

                            } else {
                                if (!hasActionChain()) {
                                    removeQueueAt(indexInQueue(actTile));

                                    setActorPosition(actTile, 101);

                                    // 重置选择
                                    clearPending();
                                }
                            }
                            break;

                        case 103:
                            boxPositions[boxCount] = idx;
                            boxCount++;
                            setActorPosition(idx, 102);
                            break;

                        case 104:
                            if (cells[idx].kind != 108) {
                                finishHintAnim();
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;
                                setActorPosition(idx, 102);
                            }
                            break;

                        case 105:
                            if (cells[idx].kind != 108) {
                                if (cells[idx].kind == 105) {
                                    setActorPosition(actTile, 103);
                                } else {
                                    setActorPosition(actTile, 103);

                                    resetDeadTiles();

                                    // 重置选择
                                    clearPending();
                                }
                                break;
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;
                                setActorPosition(idx, 102);
                            }
                            break;

                        case 106:
                            if (cells[idx].kind != 108) {
                                if (boxCount == 0 && (cells[idx].kind == 101 || cells[idx].kind == 105 || cells[idx].kind == 104)) {
                                    collapseAll();

                                    // 重置选择
                                    clearPending();
                                } else {
                                    setActorPosition(actTile, 103);

                                    scoreMatches();

                                    // 重置选择
                                    clearPending();
                                }
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;

                                setActorPosition(idx, 102);
                            }
                            break;

                        case 107:
                            if (cells[idx].kind != 108) {
                                if (boxCount == 0) {
                                    cancelSlideAnim();
                                } else {
                                    setActorPosition(actTile, 103);

                                    scoreSpecialMatches();

                                    // 重置选择
                                    clearPending();
                                }
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;
                                setActorPosition(idx, 102);
                            }
                            break;

                        case 108:
                            {
                                boxPositions[boxCount] = idx;
                                boxCount++;

                                setActorPosition(idx, 102);
                            }
                            break;

                        default:
                            break;
                    }
                }

                // 加入队列
                if (indexInQueue(idx) == -1) {
                    boxPositions[boxCount] = idx;
                    boxCount++;

                    setActorPosition(idx, 102);
                }

                // 按本图块的种类触发效果
                switch(cells[idx].kind){
                    case 0x66:
                        resolveChain();
                        break;

                    case 101:
                        if (isAlternatingPair())
                            resolveAlternating();
                        break;

                    case 103:
                        resolveSlide();
                        break;

                    case 104:
                        startHintAnim();
                        break;

                    case 105:
                        startFlashAnim();
                        break;

                    case 106:
                        startPopAnim();
                        break;

                    case 107:
                        startSlideAnim();
                        break;

                    case 108:
                        startDropAnim();
                        break;

                    default:
                        break;
                }

                return;

            case 0x66: // 'f'
                switch(cells[idx].kind) {
                case 101:
                    for(int i = 0; i < boxCount; i++)
                        if(boxPositions[i] == idx)
                            removeQueueAt(i);

                    setActorPosition(idx, 101);
                    clearPending();
                    return;

                case 102:
                    for(int j = 0; j < boxCount; j++)
                        if(boxPositions[j] == idx)
                            removeQueueAt(j);

                    setActorPosition(idx, 101);
                    clearPending();
                    return;

                case 103:
                    return;

                case 104:
                    setActorPosition(activeCell, 103);
                    biteColors += currentTime2 - actionStartTick;
                    clearPending();
                    return;

                case 105:
                    for(int k = 0; k < boxCount; k++)
                        if(boxPositions[k] == idx)
                            removeQueueAt(k);

                    resetDeadTiles();
                    setActorPosition(idx, 103);
                    clearPending();
                    return;

                case 106:
                    if(activeCell == idx)
                        collapseAll();
                    else {
                        for(int l = 0; l < boxCount; l++)
                            if(boxPositions[l] == idx)
                                removeQueueAt(l);

                        scoreMatches();
                        clearPending();
                    }
                    return;

                case 107:
                    if(activeCell == idx && boxCount == 0)
                        cancelSlideAnim();
                    else {
                        scoreSpecialMatches();
                        clearPending();
                    }
                    return;
                }
                return;
        }
    }
    

    private static int indexInQueue(int idx) {
        boolean flag = false;
        int i = 0;
        for(; i < boxCount; i++)
            if(boxPositions[i] == idx) {
                flag = true;
                break;
            }

        if(flag)
            return i;
        else
            return -1;
    }

    private static void dropQueueHead(int times) {
        for(int i = times; i < boxCount; i++)
            boxPositions[i - times] = boxPositions[i];

        boxPositions[times] = -1;
        boxCount -= times;
    }

    private static void removeQueueAt(int idx) {
        for(int i = idx + 1; i < boxCount; i++)
            boxPositions[i - 1] = boxPositions[i];

        if(idx >= 0) {
            boxPositions[boxCount - 1] = -1;
            boxCount--;
        }
    }

    private static boolean hasMatchingPair() {
        if(boxPositions[0] < 0 || boxPositions[1] < 0)
            return false;
        return cells[boxPositions[0]].kind == cells[boxPositions[1]].kind;
    }

    private static void resolvePairMatch() {
        int streak = chooseEffect(++comboTimer);
        playSound(6, 1, 1);
        int points = awardPoints(1, comboTimer);
        bestScore2--;
        if(cells[boxPositions[0]].state == 21 || cells[boxPositions[0]].state == 22)
            setActorSpeed(boxPositions[0], 1, 0);
        else
            setActorSpeed(boxPositions[0], 1, 150);
        cells[boxPositions[0]].active = false;
        if(cells[boxPositions[1]].state == 21 || cells[boxPositions[1]].state == 22)
            setActorSpeed(boxPositions[1], 1, 0);
        else
            setActorSpeed(boxPositions[1], 1, 150);
        cells[boxPositions[1]].active = false;
        if(cells[boxPositions[0]].kind == 2)
            bonusCountC += 2;
        else
        if(cells[boxPositions[0]].kind == 3)
            bonusCountE += 2;
        else
        if(cells[boxPositions[0]].kind == 1)
            bonusCountD += 2;
        drawActorItem(boxPositions[0], points >> 1, 0);
        drawActorItem(boxPositions[1], points >> 1, 0);
        drawActorIcon(boxPositions[0], 0, 2);
        drawActorIcon(boxPositions[1], 0, 2);
        if(comboTimer > 1)
            drawCounter(comboTimer, streak);
        dropQueueHead(2);
    }

    private static void advanceBoard() {
        for(int i = 7; i < 56; i++)
            copyActor(cells[i], cells[i - 7]);

        if(headerData[4] == 1 && cursorY2 > 0)
            cursorY2--;
        for(int j = 0; j < 7; j++)
        {
            copyActor(handCards[j], cells[j + 49]);
            cells[j + 49].prevState = cells[j + 49].state;
            setActorPosition(j + 49, 5);
            if(animPhase3 == 105 && cells[j + 49].kind > 0 && cells[j + 49].kind <= 8)
                setActorSpeed(j + 49, 21, 0);
        }

        bannerX();
        for(int k = 0; k < boxCount; k++)
            boxPositions[k] -= 7;

        if(activeCell != -1 && activeCell > 7)
            activeCell -= 7;
    }

    private static void clearPending() {
        animPhase3 = 0;
        actionStartTick = 0;
        actionDelay = 0;
        activeCell = -1;
    }

    private static void checkPendingAction() {
        int vibs;
        switch(animPhase3) {
        // 延时到期后执行
        case 105: // 'i'                    
        case 104: // 'h'                    
        case 107: // 'k'
            if (currentTime2 - actionStartTick >= actionDelay) {
                applyPendingAction(animPhase3);
                clearPending();
            }
            break;                

        // 队列中有 5 个状态 31 的图块时执行
        case 106: // 'j'
            vibs = 0;
            for(int i = 0; i < boxCount; i++)
                if(cells[boxPositions[i]].state == 31)
                    vibs++;

            if(vibs == 5) {
                applyPendingAction(animPhase3);
                clearPending();
            }
            break;
        }
    }

    private static void applyPendingAction(int kind) {
        switch (kind) {
            case 104:
                biteColors += 6000;
                setActorPosition(activeCell, 103);
                break;
                    
            case 105:
                resetDeadTiles();
                break;

            case 106:
                scoreMatches();
                break;

            case 107:
                scoreSpecialMatches();
                break;
        }
    }

    private static boolean hasSpecialInBottomRow() {
        for(int i = 49; i < 56; i++)
            if((cells[i].state == 101 || cells[i].state == 102) && (cells[i].kind == 201 || cells[i].kind == 202 || cells[i].kind == 203
                    || cells[i].kind == 204 || cells[i].kind == 205))
                return true;

        return false;
    }

    private static void spawnSpecialPieces() {
        int kind = 0;
        int state = 0;
        for (int i = 49; i < 56; i++) {
            boolean flag = false;
            switch (cells[i].kind) {
                case 201:
                    flag = true;
                    kind = 10;
                    state = 6;
                    break;

                case 202:
                    flag = true;
                    kind = 11;
                    state = 2;
                    break;

                case 203:
                    flag = true;
                    kind = 12;
                    state = 1;
                    break;

                case 204:
                    flag = true;
                    kind = 13;
                    state = 3;
                    break;

                case 205:
                    flag = true;
                    kind = 14;
                    state = 3;
                    break;
            }

            if (flag) {
                playSound(18, 1, 1);
                int points = awardPoints(kind, 1);
                bonusB++;

                setActorPosition(i, 103);
                drawActorItem(i, points, state);
            }
        }
    }

    private static int firstQueuedAction() {
        for(int i = 0; i < boxCount; i++)
            if(i >= 0 && i < 56 && boxPositions[i] >= 0 && (cells[boxPositions[i]].state == 0x66 || cells[boxPositions[i]].prevState == 0x66))
                return cells[boxPositions[i]].kind;

        return 0;
    }

    private static boolean isActionReady(int action) {
        switch (action) {
            case 101:
                return isAlternatingPair();

            case 0x66:
                return hasActionChain();

            case 0x67:
                return containsKind(103);

            case 104:
                return containsKind(104);

            case 105:
                return containsKind(105);

            case 106:
                return containsKind(106);

            case 107:
                return activeCell == 107;

            case 108:
                return containsKind(108);
        }
        return false;
    }

    private static void runQueuedAction(int action) {
        switch (action) {
            case 101:
                resolveAlternating();
                break;

            case 0x66:
                resolveChain();
                break;

            case 0x67:
                resolveSlide();
                break;

            case 104:
                startHintAnim();
                break;

            case 105:
                startFlashAnim();
                break;

            case 106:
                startPopAnim();
                break;

            case 107:
                startSlideAnim();
                break;

            case 108:
                startDropAnim();
                break;
        }
    }

    private static boolean isAlternatingPair() {
        if(boxCount >= 2) {
            if(cells[boxPositions[0]].kind == 101
                    && (cells[boxPositions[1]].state == 21
                    || cells[boxPositions[1]].state == 22
                    || cells[boxPositions[1]].state == 31
                    || cells[boxPositions[1]].group == 21))
                return true;
            if(cells[boxPositions[1]].kind == 101
                    && (cells[boxPositions[0]].state == 31
                    || cells[boxPositions[0]].state == 21
                    || cells[boxPositions[0]].state == 22
                    || cells[boxPositions[0]].group == 21))
                return true;
        }
        return false;
    }

    private static void resolveAlternating() {
        int a = -1;
        int b = -1;

        playSound(14, 1, 1);

        // 查找队列中种类 101 的激活图块
        for(int i = 0; i < boxCount; i++) {
            if(cells[boxPositions[i]].state == 0x66 && cells[boxPositions[i]].kind == 101
                    || cells[boxPositions[i]].prevState == 0x66 && cells[boxPositions[i]].kind == 101)
                a = boxPositions[i];
        }

        // 查找与之配对的图块
        for(int i = 0; i < boxCount; i++) {
            if(cells[boxPositions[i]].state == 31
                    || cells[boxPositions[i]].state == 21
                    || cells[boxPositions[i]].group == 21
                    || cells[boxPositions[i]].state == 22)
                b = boxPositions[i];
        }

        setActorSpeed(a, 103, 0);
        setActorAnim(a, 1, 2);

        setActorSpeed(b, 103, 150);
        setActorAnim(b, 1, 2);
        dropQueueHead(2);

        bestScore2--;
    }

    // 队列中有种类 102 的图块且有普通图块（种类 1..8，状态非 33）
    private static boolean hasActionChain() {
        boolean flagOne = false;
        for(int i = 0; i < boxCount; i++) {
            if(cells[boxPositions[i]].kind == 0x66) {
                flagOne = true;
                break;
            }
        }

        if(!flagOne)
            return false;

        int cnt = 0;
        for (int i = 0; i < boxCount; i++) {
            if (cells[boxPositions[i]].kind > 0 && cells[boxPositions[i]].kind <= 8 && cells[boxPositions[i]].state == 33) {
                return false;
            }

            if(cells[boxPositions[i]].kind > 0 && cells[boxPositions[i]].kind <= 8)
                cnt++;
        }

        if(cnt > 0)
            return true;
        return false;
    }

    // 清除棋盘上与所选颜色相同的全部图块
    private static void resolveChain() {
        int i;
        int b;
        int a = b = -1;
        playSound(14, 1, 1);

        for(i = 0; i < boxCount; i++)
            if(cells[boxPositions[i]].kind == 0x66)
                a = boxPositions[i];

        for(i = 0; i < boxCount; i++)
            if(cells[boxPositions[i]].kind > 0 && cells[boxPositions[i]].kind <= 8)
                b = cells[boxPositions[i]].kind;

        if(a == -1 || b == -1)
            return;

        vibrate(100);
        int inc = 1;

        // 统计同色图块
        for(i = 0; i < 56; i++)
            if(cells[i].kind == b)
                inc++;

        for(i = 0; i < 56; i++) {
            if(cells[i].kind != b)
                continue;

            if(cells[i].state != 31 && cells[i].state != 1)
                setActorPosition(i, 21);

            setActorSpeed(i, 103, 150);
            setActorAnim(i, 2, inc);
            inc++;
        }

        setActorSpeed(a, 103, 0);
        setActorAnim(a, 2, inc);

        int cyc = b;
        int idx = -1;

        // 查找队列中第一个该颜色的图块
        for(i = 0; i < boxCount; i++)
            if(cells[boxPositions[i]].kind == cyc) {
                idx = i;
                break;
            }

        // 从队列中移除该颜色的图块
        if(idx != -1) {
            idx++;

            boolean flagTwo;
            do {
                flagTwo = false;
                for(i = idx; i < boxCount; i++) {

                    if(cells[boxPositions[i]].kind == cyc)
                        flagTwo = true;

                    boxPositions[i - 1] = boxPositions[i]; 
                }

                if(boxCount > 0) {
                    boxPositions[boxCount - 1] = -1;
                    boxCount--;
                }
            } while(flagTwo);
        }
        removeQueueAt(a);  
    }

    // 清除种类 103 图块所在的整行和整列
    private static void resolveSlide() {
        playSound(15, 1, 1);
        vibrate(100);

        int pos;
        for(pos = 0; pos < boxCount && cells[boxPositions[pos]].kind != 103; pos++) {}
        int set = boxPositions[pos];

        // 计算行图块
        int heatLevel = 1;
        int col = set % 7;
        for(int i = 0; i < 7; i++)
            if(cells[set - col + i].state != 1)
                heatLevel++;

        // 计算列图块
        int row = set / 7;
        for(int i = 0; i < 8; i++)
            if(cells[set - row * 7 + i * 7].state != 1)
                heatLevel++;

        // 同一行
        for(int i = 0; i < 7; i++) {
            if(cells[set - col + i].state != 1
                    && cells[set - col + i].kind != 103) {
                setActorPosition(set - col + i, 103);
                drawActorIcon(set - col + i, 3, heatLevel);
            }

            if(set - col + i == set)
                continue;

            if(cells[set - col + i].kind == 103) {
                
                if (cells[set - col + i].state == 101
                        && indexInQueue(set - col + i) == -1) {

                    boxPositions[boxCount] = set - col + i;    
                    boxCount++;
                    setActorPosition(set - col + i, 102);
                }
                continue;
            }

            int idx = indexInQueue(set - col + i);
            if(idx != -1)
                removeQueueAt(idx);
            else
            if(set - col + i == activeCell)
                switch(cells[activeCell].kind) {
                case 104: // 'h'
                    finishHintAnim();
                    break;
                }
        }

        // 同一列
        for(int i = 0; i < 8; i++) {
            if(cells[set - row * 7 + i * 7].state != 1
                    && cells[set - row * 7 + i * 7].kind != 103) {
                setActorPosition(set - row * 7 + i * 7, 103);
                drawActorIcon(set - row * 7 + i * 7, 3, heatLevel);
            }

            if(set - row * 7 + i * 7 == set)
                continue;

            if(cells[set - row * 7 + i * 7].kind == 103) {
                if (cells[set - row * 7 + i * 7].state == 101
                        && indexInQueue(set - row * 7 + i * 7) == -1) {
                    boxPositions[boxCount] = set - row * 7 + i * 7;
                    boxCount++;
                    setActorPosition(set - row * 7 + i * 7, 102);
                }
                continue;
            }

            int idx = indexInQueue(set - row * 7 + i * 7);
            if(idx != -1)
                removeQueueAt(idx);
            else
            if(set - row * 7 + i * 7 == activeCell)
                switch(cells[activeCell].kind) {
                case 104: // 'h'
                    finishHintAnim();
                    break;
                }
        }

        setActorPosition(set, 103);
        drawActorIcon(set, 3, heatLevel);
        int idx = indexInQueue(set);
        removeQueueAt(idx);
    }

    private static int saveData[];
    private static int columnCount;
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkIdat = "IDAT".getBytes();
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] imageBuffer = new byte[48923];
    private static byte backBufferData[] = new byte[48923];
    private static int currentTime2;
    private static boolean fadeFlag;
    private static byte headerData[];
    private static boolean dirty2;
    private static int animFrame3;
    private static int bonusLevel;
    private static int panelHeight;
    private static int boardFill;
    private static int gameOver2;
    private static int animSpeed;
    private static boolean extraFlag;
    private static int animTarget;
    private static int levelIndex;
    private static int animIndex;
    private static int bonusMultiplier;
    private static int elapsedBase;
    private static int animStart;
    private static int animCount;
    private static int animStep;
    private static int[] matchCells;
    private static int frameTick;
    private static int bonusCount2;
    private static int animEnd;
    private static int comboCount;
    private static int bonusCountQ;
    private static int extraLives;
    private static int colStep;
    private static int dialogY;
    private static int animDelay;
    private static int animFrame;
    private static int endCell;
    private static int frameDelay;
    private static int dialogStyle;
    private static int moveCount;
    private static byte[] mapData;
    private static int achievementFlags[];
    private static int cooldownIndexes[];
    private static int effectLevels[];
    private static ActorState cells[];
    private static ActorState handCards[];
    private static int bestScore2;
    private static int menuMode;
    private static int boxPositions[];
    private static int boxCount;
    private static int bonusA;
    private static int bonusB;
    private static int bonusCountC;
    private static int bonusCountD;
    private static int bonusCountE;
    private static byte saveData2[];
    private static int biteColors;
    private static int animPhase3;
    private static int actionStartTick;
    private static int actionDelay;    
    private static int activeCell;
    private static int comboTimer;
    private static boolean autoRepeat;
    private static int lastActionTime;
    private static int minSpawnCount;
    private static int cursorY2;
}
