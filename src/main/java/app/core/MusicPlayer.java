/*
 * Serves two roles. Each instance is a frame animation over a BitmapFont sheet: setFrame picks an
 * animation and repeat count, advance spends elapsed ticks against each frame's duration, and draw
 * renders the current frame at posX, posY. The static part is a two-channel audio queue. init
 * allocates everything, loadTrack stores decompressed track bytes, playTrack, stopChannel and
 * pauseMusic queue commands, and processCommands later drains each channel's queue in order,
 * driving one SoundPlayer per channel. init must run before any other static call, since the
 * arrays start out null.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class MusicPlayer implements Runnable {
   /**
    * Animation index in tileMap, or -1 for none.
    */
   int animId;
   int frameIndex;
   BitmapFont tileMap;
   int posX;
   int posY;
   /**
    * Ticks per unit of a frame's stored duration.
    */
   private static int tickScale = 40;
   private static final int CHANNEL_COUNT = 2;
   private static final int COMMAND_FIELDS = 5;
   private static final int COMMAND_QUEUE_SIZE = 7;
   private static SoundPlayer[] sequencers;
   /**
    * Per-channel state: channelState is 0 with no player, 1 prepared or stopped, 2 playing and 3
    * paused, as set in processCommands.
    */
   private static int[] channelState;
   private static int[] channelTrack;
   private static int[] channelVolume;
   private static int[] channelRepeat;
   private static int[] channelPriority;
   /**
    * Per-channel rings of pending commands, each five ints: code, track, priority, level, loops.
    * Codes are 1 prepare, 2 release, 3 play, 4 stop, 5 pause, 6 resume and 0 cancelled.
    */
   private static int[] commandQueue;
   private static int[] commandHead;
   private static int[] commandCount;
   private static boolean enabled;
   /**
    * Track bytes and MIME string index, both indexed by track id below trackCapacity.
    */
   private static byte[][] trackData;
   private static int[] trackMimeIndex;
   private static int trackCapacity;
   private static int budget;
   private int tickOffset;
   private int tickRemainder;
   /**
    * Passes left to play after the current one; a negative value loops forever.
    */
   private int repeatsLeft;
   private boolean ended;

   public final void run() {
   }

   MusicPlayer() {
      this.resetState();
   }

   MusicPlayer(BitmapFont tileMap, int x, int y) {
      this.resetState();
      this.posX = x;
      this.posY = y;
      this.setTileMap(tileMap);
   }

   /**
    * No animation counts as finished, and an endless loop never finishes.
    */
   final boolean isFinished() {
      return this.animId < 0 ? true : (this.repeatsLeft < 0 ? false : this.ended);
   }

   /**
    * Restarts only when the animation changes or the previous one ended, so repeated calls with
    * the same id do not reset it. repeats 1 plays once (repeatsLeft 0); -1 leaves repeatsLeft at
    * -2 and loops forever. An id of -1 clears the animation.
    */
   final void setFrame(int animId, int repeats) {
      if (this.ended || animId != this.animId) {
         this.animId = animId;
         if (this.animId >= 0) {
            int frameCount;
            if (this.animId >= 0) {
               frameCount = this.tileMap.getGlyphAlpha(this.animId);
            } else {
               frameCount = -1;
            }

            int frame;
            for (frame = 0; frame > frameCount; frame -= frameCount) {
            }

            this.frameIndex = frame;
            this.tickRemainder = 0;
         }

         this.repeatsLeft = repeats - 1;
         this.ended = false;
      }
   }

   /**
    * Swapping sheets always clears the animation, so callers must set a frame afterwards.
    */
   final void setTileMap(BitmapFont tileMap) {
      this.tileMap = tileMap;
      this.setFrame(-1, -1);
   }

   /**
    * Adds ticks to the carried remainder and moves forward one frame per full frame duration.
    * Example: a frame of duration 2 lasts 80 ticks at tickScale 40, so advance(100) moves one
    * frame and keeps 20. At the last frame, repeatsLeft 0 ends the animation there; a positive
    * count is decremented and play wraps to frame 0.
    */
   final void advance(int ticks) {
      if (!this.ended && this.animId >= 0) {
         this.tickRemainder += ticks;

         for (int frameTicks = this.frameTicks(); this.tickRemainder >= frameTicks; frameTicks = this.frameTicks()) {
            this.tickRemainder -= frameTicks;
            if (this.frameIndex < this.tileMap.getGlyphAlpha(this.animId) - 1) {
               this.frameIndex++;
            } else {
               if (this.repeatsLeft == 0) {
                  this.ended = true;
                  return;
               }

               if (this.repeatsLeft > 0) {
                  this.repeatsLeft--;
               }

               this.frameIndex = 0;
            }
         }
      }
   }

   private int frameTicks() {
      return this.animId >= 0 ? this.tileMap.getKernY(this.animId, this.frameIndex) * tickScale : 0;
   }

   final void draw() {
      if (this.animId >= 0) {
         this.tileMap.drawComposite(GameCanvas.graphics, this.animId, this.frameIndex, this.posX, this.posY, 0, 0, 0);
      }
   }

   /**
    * Leaves the instance with no animation, already ended.
    */
   private void resetState() {
      this.posX = 0;
      this.posY = 0;
      this.animId = -1;
      this.frameIndex = 0;
      this.tileMap = null;
      this.tickOffset = 0;
      this.tickRemainder = 0;
      this.repeatsLeft = 1;
      this.ended = true;
   }

   /**
    * Ignores owner and loads name through AppContext.
    */
   public static final InputStream openResource(Class owner, String name) {
      return AppContext.getResourceAsStream(name);
   }

   /**
    * Allocates two channels with empty queues and no track, makes room for 20 tracks, and enables
    * audio.
    */
   static void init(int unused) {
      sequencers = new SoundPlayer[CHANNEL_COUNT];
      channelTrack = new int[CHANNEL_COUNT];
      channelPriority = new int[CHANNEL_COUNT];
      channelState = new int[CHANNEL_COUNT];
      channelVolume = new int[CHANNEL_COUNT];
      channelRepeat = new int[CHANNEL_COUNT];
      commandQueue = new int[CHANNEL_COUNT * COMMAND_QUEUE_SIZE * COMMAND_FIELDS];
      commandHead = new int[CHANNEL_COUNT];
      commandCount = new int[CHANNEL_COUNT];

      for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
         channelTrack[channel] = -1;
         commandHead[channel] = 0;
         commandCount[channel] = 0;
      }

      trackCapacity = 20;
      trackData = new byte[20][];
      trackMimeIndex = new int[trackCapacity];
      budget = 100;
      enabled = true;
   }

   /**
    * Decompresses chunk track from archive and records GameCanvas.lastByte as its MIME string
    * index; track must be below trackCapacity.
    */
   static void loadTrack(String archive, int track) {
      if (enabled && track >= 0) {
         GameCanvas.selectResource(archive);
         byte[] data = GameCanvas.decompressChunk(track);
         int mimeIndex = GameCanvas.lastByte;
         if (enabled) {
            trackData[track] = data;
            trackMimeIndex[track] = mimeIndex;
         }

      }
   }

   /**
    * Queues a play command with priority 0 and level 100 whatever volume and priority are passed;
    * a negative track queues nothing.
    */
   static void playTrack(int channel, int track, int loops, int volume, int priority) {
      if (track >= 0) {
         enqueue(channel, 3, track, 0, 100, loops);
      }
   }

   static final void stopChannel(int channel) {
      sendCommand(channel, 4);
   }

   static final void pauseMusic(int channel) {
      sendCommand(channel, 5);
   }

   protected static boolean isPlaying(int channel) {
      // Only a sequencer actually running counts.
      return !enabled ? false : (sequencers[channel] == null ? false : sequencers[channel].getState() == SoundPlayer.STARTED);
   }

   /**
    * Queues a stop on both channels and drains the queues at once.
    */
   static void stopAll() {
      for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
         sendCommand(channel, 4);
      }

      processCommands();
   }

   static void resetBudget(int unused) {
      if (enabled) {
         budget = 100;
      }
   }

   /**
    * Reduces position into the range 0–6; e.g. −1 gives 6 and 9 gives 2.
    */
   private static int wrap(int position) {
      while (position >= COMMAND_QUEUE_SIZE) {
         position -= COMMAND_QUEUE_SIZE;
      }

      while (position < 0) {
         position += COMMAND_QUEUE_SIZE;
      }

      return position;
   }

   // each channel owns a ring of COMMAND_QUEUE_SIZE entries of COMMAND_FIELDS ints
   private static int commandIndex(int channel, int position) {
      // Example: channel 1, position 2 gives 35 + 10 = 45.
      return channel * COMMAND_QUEUE_SIZE * COMMAND_FIELDS + position * COMMAND_FIELDS;
   }

   /**
    * Reads one field of the oldest pending command.
    */
   private static int peekParam(int channel, int field) {
      return commandQueue[commandIndex(channel, commandHead[channel]) + field];
   }

   /**
    * Commands that carry no track data fill the other fields with -1.
    */
   private static void sendCommand(int channel, int command) {
      enqueue(channel, command, -1, -1, -1, -1);
   }

   private static void enqueue(int channel, int command, int track, int priority, int level, int loops) {
      if (enabled) {
         int head = commandHead[channel];
         int count = commandCount[channel];
         int tail = wrap(head + count);

         // cancel queued commands of the same kind that this one supersedes
         for (int i = 0; i < count; i++) {
            // Scans pending entries from newest to oldest. Matches are zeroed, and processCommands
            // skips zeroed entries; for play and prepare, only entries whose priority is at least
            // the new one are cancelled.
            int slot = commandIndex(channel, wrap(tail - i - 1));
            if (commandQueue[slot] == command && (command != 3 && command != 1 || commandQueue[slot + 2] >= priority)) {
               commandQueue[slot] = 0;
            }
         }

         int slot = commandIndex(channel, tail);
         commandQueue[slot] = command;
         commandQueue[slot + 1] = track;
         commandQueue[slot + 2] = priority;
         commandQueue[slot + 3] = level;
         commandQueue[slot + 4] = loops;
         commandCount[channel]++;
      }
   }

   /**
    * Builds a player for the head command's track. A playing channel is replaced only when its
    * priority is at least the new one. A channel that already holds the same track keeps it unless
    * that channel was released. If no player can be created, the state stays 0.
    */
   private static void prepare(int channel) {
      int track = peekParam(channel, 1);
      int priority = peekParam(channel, 2);
      if ((channelState[channel] != 2 || channelPriority[channel] >= priority) && (channelTrack[channel] != track || channelState[channel] == 0)) {
         releaseChannel(channel);
         sequencers[channel] = AudioLoader.createPlayer(new ByteArrayInputStream(trackData[track]), GameCanvas.getStringAt(trackMimeIndex[track]));
         if (sequencers[channel] != null) {
            sequencers[channel].realize();
            sequencers[channel].prefetch();
            channelState[channel] = 1;
            channelTrack[channel] = track;
         }

      }
   }

   /**
    * Frees the channel's player and marks the channel empty, even when it had no player.
    */
   private static void releaseChannel(int channel) {
      if (enabled) {
         if (sequencers[channel] != null) {
            sequencers[channel].stop();
            sequencers[channel].deallocate();
            sequencers[channel].close();
            sequencers[channel] = null;
            System.gc();
         }

         channelState[channel] = 0;
      }
   }

   /**
    * Drains every queued command on each channel in order. First, a channel marked playing that
    * has pending commands is checked, and drops to state 1 if its player is no longer started, so
    * replaying the same track reuses the prepared player.
    */
   static void processCommands() {
      if (enabled) {
         for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            if (commandCount[channel] > 0 && channelState[channel] == 2) {
               boolean playing = false;

               try {
                  playing = isPlaying(channel);
               } catch (Exception e) {
               }

               if (!playing) {
                  channelState[channel] = 1;
               }
            }

            while (commandCount[channel] > 0) {
               // An exception drops only the current command; the head still advances.
               try {
                  switch (peekParam(channel, 0)) {
                     case 1:
                        prepare(channel);
                        break;
                     case 2:
                        releaseChannel(channel);
                        break;
                     case 3:
                        prepare(channel);
                        if (channelState[channel] == 1 && sequencers[channel] != null) {
                           int track = peekParam(channel, 1);
                           int priority = peekParam(channel, 2);
                           int loops = peekParam(channel, 4);
                           int level = peekParam(channel, 3);
                           // A loops value of 0 is passed to setLooping as -1.
                           if (loops == 0) {
                              sequencers[channel].setLooping(-1);
                           } else {
                              sequencers[channel].setLooping(loops);
                           }

                           sequencers[channel].seek(0L);
                           sequencers[channel].start();
                           channelState[channel] = 2;
                           channelVolume[channel] = level;
                           channelRepeat[channel] = loops;
                           channelPriority[channel] = priority;
                           channelTrack[channel] = track;
                        }
                        break;
                     // Stop keeps the player prepared in state 1, while pause uses state 3, so
                     // code 6 resumes only paused channels.
                     case 4:
                        if (sequencers[channel] != null) {
                           sequencers[channel].stop();
                           channelState[channel] = 1;
                        }
                        break;
                     case 5:
                        if (channelState[channel] == 2 && sequencers[channel] != null) {
                           sequencers[channel].stop();
                           channelState[channel] = 3;
                        }
                        break;
                     case 6:
                        if (channelState[channel] == 3 && sequencers[channel] != null) {
                           sequencers[channel].start();
                           channelState[channel] = 2;
                        }
                  }
               } catch (Exception e) {
               }

               commandHead[channel] = wrap(commandHead[channel] + 1);
               commandCount[channel]--;
            }
         }

      }
   }
}
