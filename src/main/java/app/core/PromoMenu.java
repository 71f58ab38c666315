package app.core;

import java.io.InputStream;
import java.util.Hashtable;

import com.solsatra.android.LATAM.BK34.SMS;

public final class PromoMenu implements CommandListener, Runnable {
   private static boolean skipDraw;
   private static int panelCenterY;
   private static int idxPromoList;
   private static int idxWnList;
   private static int idxBsList;
   private static int idxExtra;
   private static int idxNavigation;
   private static int idxWnFirst;
   private static int idxWnEnd;
   private static int idxBsFirst;
   private static int idxBsEnd;
   private static int idxTrailer;
   private static int idxLoadingText;
   private static int dataChunkCount;
   private static int[] dataChunkOffsets;
   private static int idxStageDone;
   private static int idxPromoSpecial;
   private static int idxPromoWn;
   private static int idxPromoBs;
   private static int idxPromoOp;
   private static int idxPromoSms;
   private static int idxStageHeader;
   private static int idxStageError;
   private static int idxVisitPrompt;
   private static int idxBuyPrompt;
   private static String pendingUrl;
   private static TextStyle smallFont;
   private static int bottomY;
   private static int topMargin;
   private static String priceText;
   private static TextStyle textFont;
   private static int lineHeight;
   private static int charSpacing;
   private static String templateUrl;
   private static boolean useGameCode;
   private static boolean useRemoteConfig;
   private static String imageSize;
   private static String[] wnLabels;
   private static String[] bsLabels;
   private static String[] catalogLabels;
   private static int promoCount;
   private static int itemSlots;
   private static String[] itemTexts;
   private static short[] textLineOffsets;
   private static byte[][] fontChunks;
   private static int readPos;
   private static byte[] fontData;
   private static int rowHeight;
   private static BitmapImage[] fontImages;
   private static int fontIndex;
   private static int[] lineWidths;
   private static int textBlockHeight;
   private static int maxLineWidth;
   private static String[] itemNames;
   private static int priceY;
   private static BitmapImage iconPromo;
   private static BitmapImage iconOp;
   private static BitmapImage iconSms;
   private static BitmapImage iconCatalog;
   private static BitmapImage iconCategory;
   private static BitmapImage iconSort;
   private static BitmapImage iconBack;
   private static BitmapImage iconNext;
   private static BitmapImage iconPrev;
   private static BitmapImage iconInfo;
   private static BitmapImage[] itemImages;
   private static BitmapImage iconMore;
   private static BitmapImage[][] panelImages;
   private static String[][] listUrls;
   private static int[][] itemIndexMap;
   private static int[][] itemLineMap;
   private static int[] itemCountPerBlock;
   private static int listIndex;
   private static int visibleItemCount;
   private static int pageItemCount;
   private static int scrollOffset;
   private static int selectedItem;
   private static int selectedLine;
   private static int listX;
   private static int selectedY;
   private static int listWidth;
   private static int flashCounter;
   private static boolean flashFirst;
   private static boolean flashSecond;
   private static AppHost host;
   private static BaseCanvas canvas;
   private static String pendingCommand;
   private static int screenState;
   private static int lastKey;
   private static int selectedKind;
   private static int pausedState;
   private static int stageIndex;
   private static int stageCount;
   private static BitmapImage[] tileImages;
   private static BitmapImage[] panelBackgrounds;
   private static BitmapImage arrowImage;
   private static BitmapImage arrowOtherImage;
   private static BitmapImage[] selectorImages;
   private static BitmapImage iconEarth;
   private static BitmapImage iconBs;
   private static int textMaxWidth;
   private static int screenWidth;
   private static int screenHeight;
   private static int centerX;
   private static int centerY;
   private static MenuCommand cmdOpen;
   private static MenuCommand cmdClose;
   private static int listTop;
   private static int upArrowY;
   private static int downArrowY;
   private static int itemRowHeight;
   private static String[] itemUrls;
   private static int[] itemKinds;
   private static boolean[] itemEnabled;
   private static int currentItem;
   private static boolean hasItemText;
   private static byte buttonMask;
   private static byte colorBytes;
   private static int bottomBarHeight;
   private static boolean hasList;
   private static int promptIndex;
   private static int textWidth;
   private static int textHeight;
   private static int textLeft;
   private static int textTop;
   private static int localeIndex;
   private static String footerText;
   private static String titleText;
   private static String computedUrl;
   private static String presetUrl;
   private static int bodyLines;
   private static int idxOpenLabel;
   private static int idxCloseLabel;
   private static int idxThird;
   private static int idxFourth;
   private static String versionString = "1.0d";
   private static String signatureString = "IGP-Signature=" + versionString;
   private static String dataVersion = "";
   private static String urlPrefix = "URL";
   private static int promoColor = 13568256;
   private static int marginX = 2;
   private static int marginY = 2;
   private static int contentBottom = 0;
   private static int kerning = 0;
   private static boolean[] flagArray = new boolean[1];
   private static int[] flagIndex = new int[1];
   private static int idxNone = -1;
   private static int imageSeq = 9;
   private static String kindWn = "WN";
   private static String kindBs = "BS";
   private static String kindCatalog = "CATALOG";
   private static String kindGldt = "GLDT";
   private static String kindZvip = "ZVIP";
   private static String kindPromo = "PROMO";
   private static String keyUrlPt = "URL-PT";
   private static String keyUrlOperator = "URL-OPERATOR";
   private static int imageCount = 15;
   private static int metricX = 0;
   private static int metricY = 1;
   private static int metricWidth = 2;
   private static int metricHeight = 3;
   private static String[] keyPrefixes = {urlPrefix + "-" + kindWn, urlPrefix + "-" + kindBs, urlPrefix};
   private static String keyPromos = "IGP-PROMOS";
   private static String keyWn = "IGP-WN";
   private static String keyBs = "IGP-BS";
   private static String keyCategories = "IGP-CATEGORIES";
   private static String keyTemplateGame = "URL-TEMPLATE-GAME";
   private static String keyMoreGamesUrl = "more_games_url";
   private static String keyMoreGamesStatus = "more_games_status";
   private static String moreGamesUrl = null;
   private static String moreGamesStatus = null;
   private static String statusOn = "on";
   private static boolean pendingClick = false;
   private static String ctgPlaceholder = "XXXX";
   private static String ctgSuffix = "&ctg=" + ctgPlaceholder;
   private static String ctgParam = "&ctg=";
   private static String langParam = "&lg=";
   private static String codeSc = "SC";
   private static String codeCctl = "CCTL";
   private static String redirHost = "promo.example/redir";
   private static String paramSeparator = ";";
   private static boolean showLogos = true;
   private static String[] operatorCodes = new String[0];
   private static boolean inGameAds = false;
   private static CommandListener listener = null;
   private static PromoMenu worker = null;
   private static volatile Thread workerThread = null;
   private static boolean running = false;
   private static String pendingAction = null;
   private static boolean enabled = false;
   private static boolean specialPromo = false;
   private static int itemTotal = -1;
   private static int countSelected = 0;
   private static boolean showHeader = true;
   private static String defaultUrl = "";
   private static boolean usingPreset = false;
   private static int keyHold = 0;
   private static boolean keyLocked = false;
   private static boolean inputPending = false;
   private static int idxInvalid = -1;
   private static int idxInvalid2 = -1;
   private static int idxInvalid3 = -1;
   private static int idxInvalid4 = -1;
   private static Hashtable pendingValues = new Hashtable();
   private static boolean finished = false;
   private static int formatMode = 0;
   private static boolean loaded = false;
   private static short[] textSegments = new short[50];

   private static InputStream openResource(String path) {
      return getResourceStream("a".getClass(), path);
   }

   // Full-width punctuation is followed by a '|' break marker.
   private static String formatText(String text) {
      char[] chars = text.toCharArray();
      String result = "";

      for(int i = 0; i < text.length(); ++i) {
         if (chars[i] != '\uff0c' && chars[i] != '\uff01' && chars[i] != '\uff1f' && chars[i] != '\uff1b' && chars[i] != '\uff1a') {
            if (chars[i] == '\b') {
               result = result + '|';
            } else if (chars[i] == '\n') {
               result = result + ' ';
            } else {
               result = result + chars[i];
            }
         } else {
            result = result + chars[i] + '|';
         }
      }

      return operatorCodes[localeIndex].equals("ZH-TW") && result.indexOf(124) == -1 && result.indexOf(32) == -1 && result.length() > 5
            ? result.substring(0, result.length() >> 1) + "|" + result.substring(result.length() >> 1, result.length())
            : result;
   }

   private static String stripBars(String text) {
      char[] chars = text.toCharArray();
      String result = "";

      for(int i = 0; i < text.length(); ++i) {
         if (chars[i] != '|') {
            result = result + chars[i];
         }
      }

      return result;
   }

   private static int readBigEndianInt(byte[] data, int offset, int count) {
      int value = 0;

      for(int shift = count - 1; shift >= 0; --shift) {
         value += data[offset + count - 1 - shift] << shift * 8 & 255 << shift * 8;
      }

      return value;
   }

   private static int indexOfTag(byte[] data, int start, int end, String tag) {
      char[] chars = tag.toCharArray();

      for(; start < end - 4; ++start) {
         if ((data[start] & 255) == chars[0] && (data[start + 1] & 255) == chars[1] && (data[start + 2] & 255) == chars[2] && (data[start + 3] & 255) == chars[3]) {
            return start;
         }
      }

      return -1;
   }

   // Recolours matching opaque palette entries of a PNG, decodes it and restores the original bytes.
   private static BitmapImage loadPngImage(byte[] data, int offset, int length, int color, int newColor) {
      int[] replaced = new int[10];
      int[] saved = new int[10];

      for(int i = 0; i < replaced.length; ++i) {
         replaced[i] = -1;
         saved[i] = -1;
      }

      int palette = indexOfTag(data, 0, length, "PLTE");
      int transparency = indexOfTag(data, 0, length, "tRNS");
      if (palette > 0 && transparency > 0) {
         int size = (data[palette - 4] << 24 & ~0xffffff) + (data[palette - 3] << 16 & 0xff0000) + (data[palette - 2] << 8 & 0xff00) + (data[palette - 1] & 0xff);
         boolean hasEdgeColor = false;

         for(int i = 0; i < size / 3; ++i) {
            if (data[transparency + 4 + i] != 0) {
               int red = data[palette + 4 + i * 3] & 0xff;
               int green = data[palette + 4 + i * 3 + 1] & 0xff;
               int blue = data[palette + 4 + i * 3 + 2] & 0xff;
               if (red == 255 || green == 255 || blue == 255) {
                  hasEdgeColor = true;
                  break;
               }

               if (red == 0 || green == 0 || blue == 0) {
                  hasEdgeColor = true;
                  break;
               }
            }
         }

         if (!hasEdgeColor) {
            color = 1 << 16 | 0 | 0x100 | 1;
         }

         int count = 0;

         for(int i = 0; i < size / 3; ++i) {
            if (data[transparency + 4 + i] != 0 && (data[palette + 4 + i * 3] & 0xff) == (color >> 16 & 0xff) && (data[palette + 4 + i * 3 + 1] & 0xff) == (color >> 8 & 0xff) && (data[palette + 4 + i * 3 + 2] & 0xff) == (color & 0xff)) {
               replaced[count] = i;
               int old = readBigEndianInt(data, palette + 4 + i * 3, 3);
               writeBigEndianInt(data, palette + 4 + i * 3, 3, newColor);
               saved[count] = old;
               ++count;
            }
         }

         byte[] chunk = new byte[size + 4];
         System.arraycopy(data, palette, chunk, 0, size + 4);
         // CRC-32 of the modified PLTE chunk
         long[] table = new long[256];

         for(int i = 0; i < 256; ++i) {
            long value = i;

            for(int bit = 0; bit < 8; ++bit) {
               if ((1L & value) == 1L) {
                  value = value >> 1 ^ 0xedb88320L;
               } else {
                  value >>= 1;
               }
            }

            table[i] = value;
         }

         long crc = 4294967295L;

         for(int i = 0; i < chunk.length; ++i) {
            crc = crc >> 8 ^ table[(int)(chunk[i] ^ crc) & 0xff];
         }

         int oldCrc = readBigEndianInt(data, palette + 4 + size, 4);
         writeBigEndianInt(data, palette + 4 + size, 4, (int)(0xffffffffL ^ crc));
         System.gc();
         BitmapImage image = BitmapImage.fromBytes(data, 0, length);

         for(int i = 0; i < count; ++i) {
            writeBigEndianInt(data, replaced[i] * 3 + (palette + 4), 3, saved[i]);
         }

         writeBigEndianInt(data, palette + 4 + size, 4, oldCrc);
         return image;
      } else {
         return null;
      }
   }

   public static final InputStream getResourceStream(Class type, String path) {
      return AppContext.getResourceAsStream(path);
   }

   private static void drawPanelItem(int textIndex, Graphics g, int x, int y, int anchor) {
      drawWrappedTextAt(getString(textIndex), g, screenWidth, x, y, anchor);
   }

   private static void loadOption(int index, String kind, int flags, String configKey, String template) {
      try {
         String url;
         if (useRemoteConfig) {
            url = extractParam(host.getAppProperty(configKey), kind, template);
         } else {
            String key = urlPrefix + "-" + kind;
            url = host.getAppProperty(key);
         }

         if (checkFlag(url, 7) && (url.toUpperCase().compareTo("NO") != 0 || url.toUpperCase().compareTo("0") != 0)) {
            itemEnabled[index] = true;
            itemUrls[index] = url;
            if (itemEnabled[index] && index != idxPromoSpecial) {
               ++countSelected;
               itemKinds[index] = 4;
               if (useGameCode) {
                  itemUrls[index] = itemUrls[index] + ctgParam + codeSc + (countSelected < 10 ? "0" : "") + countSelected;
               }
            }
         }
      } catch (Exception e) {
      }

   }

   private static void loadOptionList(int block, String[] kinds, int lastText, String configKey) {
      int length = kinds.length;
      listUrls[block] = new String[length];
      itemIndexMap[block] = new int[length];
      itemLineMap[block] = new int[length];
      if (!flagArray[0]) {
         String empty = "";
         String config;
         String template;
         if (useRemoteConfig) {
            String value = configKey;

            try {
               value = host.getAppProperty(configKey);
               if (block != 2) {
                  config = value;
                  template = templateUrl;
               } else if (defaultUrl.length() > 0 && useGameCode) {
                  config = value;
                  template = defaultUrl + ctgSuffix;
               } else {
                  config = value;
                  template = defaultUrl.length() > 0 ? defaultUrl : empty;
               }
            } catch (Exception e) {
               config = value;
               template = "";
            }
         } else {
            config = configKey;
            template = "";
         }

         int found = 0;

         for(int i = 0; i < kinds.length; ++i) {
            int[] indexRow;
            int next;
            try {
               String url = "";
               if (block != 2 && i == length - 1) {
                  if (!useRemoteConfig) {
                     url = host.getAppProperty(keyPrefixes[block]);
                  } else if (defaultUrl.length() > 0) {
                     url = extractParam(host.getAppProperty(keyCategories), kinds[i], defaultUrl + (useGameCode ? ctgSuffix : ""));
                  }
               } else if (useRemoteConfig) {
                  if (kinds[i].compareTo(kindGldt) == 0) {
                     url = extractParam(config, kinds[i], templateUrl);
                  } else if (kinds[i].compareTo(kindCatalog) == 0) {
                     url = defaultUrl;
                  } else {
                     url = extractParam(config, kinds[i], template);
                  }
               } else {
                  String key = keyPrefixes[block] + "-" + kinds[i];
                  url = host.getAppProperty(key);
               }

               if (!checkFlag(url, 7)) {
                  continue;
               }

               listUrls[block][found] = url;
               indexRow = itemIndexMap[block];
               next = found + 1;
            } catch (Exception e) {
               continue;
            }

            try {
               indexRow[found] = i;
               int textIndex = lastText - (kinds.length - 1) + i;
               itemLineMap[block][i] = textIndex;
               found = next;
            } catch (Exception e) {
               found = next;
            }
         }

         if (found > 0) {
            itemEnabled[idxPromoWn + block] = true;
            itemCountPerBlock[block] = found;
         }
      }

   }

   public static void paint(Graphics g) {
      if (!usingPreset && enabled) {
         clipToScreen(g, 0, 0, screenWidth, screenHeight);
         switch(screenState) {
         case 0: {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int barY = centerY;
            int barWidth = screenWidth * 3 / 4;
            int progress = stageIndex > stageCount ? stageCount : stageIndex;
            int barX = (screenWidth - barWidth) / 2;
            g.setClip(barX, 0, barWidth + 2, screenHeight);
            g.setColor(16777215);
            g.drawRect(barX, barY, barWidth, 6);
            int fill = (barWidth - 2 - 2) * progress / stageCount + 1;
            g.setColor(16711680);
            ++barY;
            g.fillRect(barX + 1 + 1, barY + 1, fill, 3);
            if (titleText != null && !titleText.trim().equals("")) {
               g.setColor(16777215);
               g.setStyle(smallFont);
               g.drawString(titleText, centerX, centerY - 5, 33);
            }
            break;
         }
         case 1: {
            drawBackdrop(g);
            if (System.currentTimeMillis() % 1000L <= 500L && keyHold != 27 || !hasItemText) {
               break;
            }

            g.setColor(promoColor);
            int half = selectorImages[0].getWidth() / 2;
            textLeft -= half;
            textWidth = half * 2 + textWidth;
            ++textHeight;
            if (flagArray[0]) {
               g.setColor(16744192);
            }

            drawFrame(g, textLeft, textTop, textWidth, textHeight, 1, true);
            fontIndex = 0;
            drawPanelItem(promptIndex, g, centerX, textTop + (textHeight >> 1), 3);
            break;
         }
         case 2: {
            int height = rowHeight;
            g.setColor(6324884);
            g.fillRect(0, centerY - height - 5, screenWidth, height << 1);
            int savedIndex = fontIndex;
            fontIndex = 0;
            drawPanelItem(idxLoadingText, g, centerX, centerY - height, 65);
            fontIndex = savedIndex;
            break;
         }
         case 3: {
            drawBackdrop(g);
            int top = screenHeight * 40 / 100;
            int width = screenWidth;
            int height = screenHeight - (top << 1);
            int[] pixels = new int[width * height];

            for(int i = 0; i < pixels.length; ++i) {
               pixels[i] = -220209185;
            }

            g.drawPixels(pixels, 0, width, 0, top, width, height, true);
            g.setColor(39423);
            g.drawRect(0, top, width - 1, screenHeight - (top << 1) - 1);
            g.drawRect(1, top + 1, width - 3, screenHeight - (top << 1) - 3);
            drawPanelItem(idxNavigation, g, centerX, centerY, 3);
            drawBottomBar(g);
            break;
         }
         default:
            break;
         }

      }
   }

   private static void clipToScreen(Graphics g, int x, int y, int width, int height) {
      g.setClip(Math.max(x, 0), Math.max(y, 0), Math.min(width, screenWidth), Math.min(height, screenHeight));
   }

   private static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
      g.drawTriangle(x1, y1, x2, y2, x3, y3);
   }

   private static void drawFrame(Graphics g, int x, int y, int width, int height, int index, boolean extend) {
      if (extend) {
         if (screenHeight >= 176) {
            height += 2;
         } else {
            ++height;
         }
      }

      BitmapImage corner = selectorImages[index];
      g.fillRect(corner.getWidth() + x, y, width - corner.getWidth() * 2, height);
      g.fillRect(x, corner.getHeight() + y, width, height - corner.getHeight() * 2 + 1);
      g.drawBitmapTransformed(corner, 0, 0, corner.getWidth(), corner.getHeight(), 0, x, y, 20);
      g.drawBitmapTransformed(corner, 0, 0, corner.getWidth(), corner.getHeight(), 5, x + width - corner.getWidth(), y, 20);
      g.drawBitmapTransformed(corner, 0, 0, corner.getWidth(), corner.getHeight(), 3, width + x - corner.getWidth(), y + height, 36);
      g.drawBitmapTransformed(corner, 0, 0, corner.getWidth(), corner.getHeight(), 6, x, y + height, 36);
   }

   private static void drawArrow(Graphics g, int x, int y, int size, int color, boolean vertical, boolean down) {
      int direction;
      if (down) {
         direction = -1;
      } else {
         direction = 1;
      }

      if (size % 2 == 0) {
         --size;
      }

      g.setColor(16545540);
      drawTriangle(g, x, y, x - (size >> 1), y + (size >> 1) * direction, x + (size >> 1), y + (size >> 1) * direction);
      g.setColor(color);
      drawTriangle(g, x, y + direction, x - (size >> 1) + 2, (size >> 1) * direction + y - direction, (size >> 1) + x - 2, (size >> 1) * direction + y - direction);
   }

   private static void drawImage(Graphics g, BitmapImage image, int x, int y, int anchor) {
      g.drawBitmap(image, x, y, anchor);
   }

   private static void drawBackground(Graphics g, boolean withTitle) {
      int x = screenWidth * 3 / 100;
      int top = topMargin;
      int lineY = tileImages[10].getHeight() + top + topMargin;
      int width = screenWidth;
      int thickness = screenHeight >= 400 ? 2 : 1;
      drawImage(g, tileImages[10], x, top, 20);
      if (withTitle) {
         fontIndex = 0;
         drawPanelItem(currentItem, g, width, lineY - topMargin + 3, 40);
      }

      g.setColor(10862283);

      int i;
      for(i = 0; i < thickness; ++i) {
         g.drawLine(0, lineY + i, width, lineY + i);
      }

      contentBottom = i + lineY;
   }

   public static void init(AppHost app, BaseCanvas display, int width, int height) {
      screenWidth = width;
      screenHeight = height;
      centerX = screenWidth >> 1;
      centerY = screenHeight >> 1;
      bottomY = screenHeight;
      showHeader = screenHeight >= 160;
      topMargin = (screenHeight << 1) / 100;
      panelCenterY = screenHeight / 2;
      if (2 > screenWidth) {
         marginX = 2;
      }

      if (2 > screenWidth) {
         marginY = 2;
      }

      if (host == null && display != null) {
         host = app;
         canvas = display;
         loadData();
         new StringBuffer().append(signatureString).append("");
         if ((specialPromo = hasSpecialPromo()) && usingPreset) {
            specialPromo = false;
         }

         redirHost = null;
         templateUrl = null;
         keyTemplateGame = null;
         keyCategories = null;
         keyMoreGamesUrl = null;
         keyMoreGamesStatus = null;
         statusOn = null;
         kindWn = null;
         kindBs = null;
         kindCatalog = null;
         kindGldt = null;
         kindZvip = null;
         kindPromo = null;
         keyUrlPt = null;
         keyUrlOperator = null;
         urlPrefix = null;
         ctgPlaceholder = null;
         ctgSuffix = null;
         codeSc = null;
         ctgParam = null;
         codeCctl = null;
         paramSeparator = null;
         keyPromos = null;
         keyPrefixes = null;
         keyWn = null;
         keyBs = null;
         System.gc();
      }

   }

   // Draws text with the bitmap font; '\n' or "\N"/"\n" break lines. With skipDraw set it only measures.
   private static void drawWrappedText(String text, Graphics g, int x, int y, int anchor) {
      char[] chars = text.toCharArray();
      lineWidths[0] = 0;
      maxLineWidth = 0;
      int length = text.length();
      // Thai combining marks take no horizontal space
      int[] marks = new int[]{3633, 3636, 3637, 3638, 3639, 3640, 3641, 3642, 3655, 3656, 3657, 3658, 3659, 3660, 3661, 3662};
      int lineGap;
      if (screenWidth <= 176 && itemKinds[selectedKind] == 4) {
         lineGap = 0 + 2;
      } else {
         lineGap = 0;
      }

      int line = 0;

      for(int i = 0; i < length; ++i) {
         char c = chars[i];
         boolean canBreak = line < 10;
         boolean isNewline = c == '\n';
         boolean isEscape = c == '\\';
         boolean nextUpper = i != length - 1 && chars[i + 1] == 'N';
         boolean nextLower = i != length - 1 && chars[i + 1] == 'n';
         boolean isMark = false;

         for(int k = 0; k < marks.length; ++k) {
            if (c == marks[k]) {
               isMark = true;
               break;
            }
         }

         if (canBreak && (isNewline || isEscape && (nextUpper || nextLower))) {
            if (isEscape && (nextUpper || nextLower)) {
               ++i;
            }

            lineWidths[line] -= kerning;
            if (lineWidths[line] > maxLineWidth) {
               maxLineWidth = lineWidths[line];
            }

            ++line;
            lineWidths[line] = 0;
         } else if (c != '\0' && c != '\u0001' && !isMark) {
            lineWidths[line] += glyphMetric(c, metricWidth) + kerning;
         }
      }

      lineWidths[line] -= kerning;
      if (lineWidths[line] > maxLineWidth) {
         maxLineWidth = lineWidths[line];
      }

      textBlockHeight = (line + 1) * rowHeight + lineGap * line;
      if (!skipDraw) {
         int drawY = y + lineGap * line / 2;
         if ((anchor & 32) != 0) {
            drawY -= textBlockHeight;
         } else if ((anchor & 2) != 0) {
            drawY -= textBlockHeight >> 1;
         }

         boolean lineStart = true;
         clipToScreen(g, 0, 0, screenWidth, screenHeight);
         int drawLine = 0;
         boolean afterBreak = false;
         int drawX = x;

         for(int i = 0; i < length; ++i) {
            char c = chars[i];
            if (lineStart) {
               if ((anchor & 8) != 0) {
                  drawX = x - lineWidths[drawLine];
               } else if ((anchor & 1) != 0) {
                  drawX = x - (lineWidths[drawLine] >> 1);
               } else {
                  drawX = x;
               }

               lineStart = false;
            }

            boolean canBreak = drawLine < 10;
            boolean isNewline = c == '\n';
            boolean isEscape = c == '\\';
            boolean nextUpper = i != length - 1 && chars[i + 1] == 'N';
            boolean nextLower = i != length - 1 && chars[i + 1] == 'n';
            if (!canBreak || !isNewline && (!isEscape || !nextUpper && !nextLower)) {
               if (afterBreak) {
                  afterBreak = false;
                  char before = chars[i - 2];
                  if (before == ' ') {
                     drawX -= glyphMetric(before, metricWidth) + kerning >> 1;
                  }

                  if (c == ' ') {
                     drawX += glyphMetric(c, metricWidth) + kerning >> 1;
                     continue;
                  }
               }

               clipToScreen(g, drawX, drawY, glyphMetric(c, metricWidth), glyphMetric(c, metricHeight));

               for(int k = 0; k < marks.length; ++k) {
                  if (c == marks[k]) {
                     drawX -= glyphMetric(c, metricWidth) + kerning;
                     break;
                  }
               }

               if (c == '\u0e33') {
                  drawX -= glyphMetric(3585, metricWidth) / 2;
               }

               if (c >= '\u0e01' && c <= '\u0e5b') {
                  clipToScreen(g, drawX, drawY, glyphMetric(c, metricWidth), glyphMetric(c, metricHeight));
               }

               g.drawBitmapTransformed(fontImages[fontIndex], glyphMetric(c, metricX), glyphMetric(c, metricY), glyphMetric(c, metricWidth), glyphMetric(c, metricHeight), 0, drawX, drawY, 20);
               drawX = glyphMetric(c, metricWidth) + kerning + drawX;
            } else {
               i = isEscape && (nextUpper || nextLower) ? i + 1 : i;
               drawY = rowHeight + lineGap - 1 + drawY;
               lineStart = true;
               ++drawLine;
               afterBreak = true;
            }
         }

         clipToScreen(g, 0, 0, screenWidth, screenHeight);
      } else {
         skipDraw = false;
      }

   }

   private static void drawWrappedTextAt(String text, Graphics g, int width, int x, int y, int anchor) {
      drawWrappedText(text, g, x, y, anchor);
   }

   private static void writeBigEndianInt(byte[] data, int offset, int count, int value) {
      for(int shift = count - 1; shift >= 0; --shift) {
         data[offset + count - 1 - shift] = (byte)((255 << shift * 8 & value) >> shift * 8);
      }

   }

   // Replaces palette entry 1 of a PNG, fixes the PLTE CRC and decodes it.
   private static BitmapImage patchPngImage(byte[] data, int offset, int length, int unused, int color) {
      int palette = 0;

      for(int i = 2; palette == 0 && i < length + 2; ++i) {
         if ((data[i] & 255) == 80 && (data[i + 1] & 255) == 76 && (data[i + 2] & 255) == 84 && (data[i + 3] & 255) == 69) {
            palette = i;
         }
      }

      int size = (data[palette - 4] << 24 & ~0xffffff) + (data[palette - 3] << 16 & 0xff0000) + (data[palette - 2] << 8 & 0xff00) + (data[palette - 1] & 0xff);
      data[palette + 4 + 3] = (byte)(color >> 16 & 0xff);
      data[palette + 4 + 3 + 1] = (byte)(color >> 8 & 0xff);
      data[palette + 4 + 3 + 2] = (byte)color;
      byte[] chunk = new byte[size + 4];
      System.arraycopy(data, palette, chunk, 0, size + 4);
      long[] table = new long[256];

      for(int i = 0; i < 256; ++i) {
         long value = i;

         for(int bit = 0; bit < 8; ++bit) {
            if ((1L & value) == 1L) {
               value = value >> 1 ^ 0xedb88320L;
            } else {
               value >>= 1;
            }
         }

         table[i] = value;
      }

      long crc = 4294967295L;

      for(int i = 0; i < chunk.length; ++i) {
         crc = crc >> 8 ^ table[(int)(chunk[i] ^ crc) & 0xff];
      }

      long result = crc ^ 0xffffffffL;
      data[palette + 4 + size] = (byte)((~0xffffffL & result) >> 24);
      data[palette + 4 + size + 1] = (byte)((0xff0000L & result) >> 16);
      data[palette + 4 + size + 2] = (byte)((0xff00L & result) >> 8);
      data[palette + 4 + size + 3] = (byte)(0xffL & result);
      System.gc();
      return BitmapImage.fromBytes(data, 2, length);
   }

   private static void drawBackdrop(Graphics g) {
      skipDraw = true;
      drawPanelItem(promptIndex, null, 0, 0, 3);
      int padX = glyphMetric(32, metricWidth) / 2;
      int padY = glyphMetric(32, metricHeight) / 3;
      textWidth = padX + maxLineWidth;
      textHeight = textBlockHeight + padY;
      if ((textBlockHeight + textHeight) % 2 != 0) {
         ++textHeight;
      }

      textLeft = centerX - textWidth / 2;
      if (itemKinds[selectedKind] == 4) {
         textTop = panelCenterY - textHeight / 2;
      } else if (selectedKind == idxPromoSpecial || selectedKind == idxPromoOp || selectedKind == idxPromoSms) {
         textTop = screenHeight - tileImages[9].getHeight() - bottomBarHeight - textHeight;
      }

      if (flagArray[0] && selectedKind == idxPromoSms) {
         textTop = screenHeight * 75 / 100;
      }

      g.setColor(16777215);
      if (flagArray[0]) {
         g.setColor(0);
      }

      int width = screenWidth;
      int height = screenHeight;
      if (height + 0 > screenHeight) {
         height = screenHeight;
      }

      if (width + 0 > screenWidth) {
         width = screenWidth;
      }

      for(int row = 0; row < height + 0; ++row) {
         g.setRgb(row * 110 / height + 0, row * 148 / height + 0, row * 168 / height + 0);
         g.drawLine(0, row, width + 0, row);
      }

      drawBottomBar(g);
      int contentEnd = screenHeight - tileImages[9].getHeight() - bottomBarHeight;
      if (hasList) {
         int top = topMargin;
         if (showHeader) {
            drawBackground(g, true);
            top += panelBackgrounds[selectedKind].getHeight();
         }

         int bottomSpace = tileImages[8].getHeight() + bottomBarHeight;
         int areaTop = top + topMargin;
         int areaHeight = screenHeight - areaTop - bottomSpace;
         int iconHeight = panelImages[listIndex][itemIndexMap[listIndex][0]].getHeight();
         int block = listIndex;
         int maxLines = 0;

         for(int i = 0; i < itemLineMap[listIndex].length; ++i) {
            int lines = 1;
            int from = 0;

            while(getString(itemLineMap[block][i]).indexOf("\n", from) != -1) {
               from = getString(itemLineMap[block][i]).indexOf("\n", from) + 1;
               ++lines;
            }

            if (lines > maxLines) {
               maxLines = lines;
            }
         }

         int rowSize = Math.max(Math.max(2, maxLines) * rowHeight, iconHeight + iconHeight / 4);
         int arrowSize = tileImages[5].getWidth();
         int fitCount = areaHeight / rowSize;
         if (visibleItemCount * rowSize + (screenHeight << 1 << 1) / 100 > areaHeight) {
            areaHeight -= ((arrowSize >> 1) + arrowSize) * 2;
            fitCount = areaHeight / rowSize;
            areaTop += (arrowSize >> 1) + arrowSize;
         }

         int shown;
         if (visibleItemCount < fitCount) {
            shown = visibleItemCount;
         } else {
            shown = fitCount;
         }

         int listTopY = areaTop + ((areaHeight >> 1) - (shown * rowSize >> 1));
         int frameHeight = rowSize * shown + (screenHeight << 1 << 1) / 100;
         pageItemCount = shown;
         if (fitCount < visibleItemCount) {
            if (selectedItem > 0) {
               int color = keyHold == 21 ? 16545540 : 16777215;
               drawArrow(g, centerX, listTopY - arrowSize, arrowSize, color, true, false);
               upArrowY = listTopY - arrowSize;
            }

            if (selectedItem != visibleItemCount - 1) {
               int color = keyHold == 32 ? 16545540 : 16777215;
               drawArrow(g, centerX, pageItemCount * rowSize + listTopY + arrowSize, arrowSize, color, true, true);
               downArrowY = pageItemCount * rowSize + listTopY;
            }
         }

         int rowY = rowSize / 2 + listTopY + 1;
         listWidth = screenWidth - (tileImages[5].getWidth() * 2 + tileImages[5].getWidth() / 4 + 8);
         if (screenWidth > screenHeight) {
            listWidth -= tileImages[5].getWidth() / 2;
         }

         listX = (screenWidth >> 1) - (listWidth >> 1);
         int gap = (screenWidth << 1) / 100;
         int iconX = listX + gap;
         int textX = panelImages[listIndex][0].getWidth() + iconX + gap;
         panelImages[listIndex][0].getWidth();
         g.setColor(0);
         drawFrame(g, listX - (screenWidth << 1) / 100, listTopY - (screenHeight << 1) / 100, listWidth + (screenWidth << 1 << 1) / 100, frameHeight, 0, true);

         for(int item = scrollOffset; item < scrollOffset + shown; ++item) {
            int entry = itemIndexMap[listIndex][item];
            drawImage(g, panelImages[listIndex][entry], iconX, rowY, 6);
            fontIndex = 5;
            if (listIndex == 2 || entry == itemLineMap[listIndex].length - 1) {
               fontIndex = 2;
            }

            drawWrappedText(getString(itemLineMap[listIndex][entry]), g, textX, rowY, 6);
            rowY += rowSize;
         }

         selectedLine = selectedItem - scrollOffset;
         selectedY = selectedLine * rowSize + listTopY;
         itemRowHeight = rowSize;
         listTop = listTopY;
         g.setColor(16545540);
         g.drawRoundRect(listX, selectedY, listWidth, itemRowHeight, screenWidth * 5 / 100, screenHeight * 5 / 100);
      } else if (selectedKind == idxPromoSms) {
         int middle = screenWidth / 2;
         int top = topMargin;
         drawImage(g, panelBackgrounds[idxPromoSms], middle, top, 17);
         skipDraw = true;
         drawPanelItem(idxStageHeader, null, 0, 0, 0);
         panelBackgrounds[selectedKind].getHeight();
         if (flagArray[0]) {
            fontIndex = 0;
         }

         drawWrappedTextAt(getString(idxStageError), g, screenWidth - (tileImages[4].getWidth() + 8 << 1), screenWidth >> 1, screenHeight >> 1, 3);
      } else if (selectedKind == idxPromoSpecial) {
         boolean tall = screenHeight >= 128;
         boolean hasFooter = footerText != null && footerText.length() > 0;
         int headerHeight = tall ? tileImages[10].getHeight() : 0;
         int top;
         if (showHeader) {
            drawBackground(g, false);
            top = headerHeight + topMargin * 2 + 1;
         } else {
            top = 0;
         }

         if (panelBackgrounds[idxPromoSpecial].getWidth() >= 470) {
            g.setColor(13421772);
            g.fillRect(centerX + 14 + 13, top, 6, 20);
            top += 20;
         } else if (panelBackgrounds[idxPromoSpecial].getWidth() > 310) {
            g.setColor(13421772);
            g.fillRect(centerX + 14 + 2, top, 4, 20);
            top += 20;
         } else if (panelBackgrounds[idxPromoSpecial].getWidth() > 220) {
            g.setColor(13421772);
            g.fillRect(centerX + 14, top, 3, 20);
            top += 20;
         } else if (panelBackgrounds[idxPromoSpecial].getWidth() > 140) {
            g.setColor(14145495);
            g.fillRect(centerX + 8, top, 2, 11);
            top += 11;
         } else if (panelBackgrounds[idxPromoSpecial].getWidth() > 100) {
            g.setColor(13487565);
            g.fillRect(centerX + 6, top, 1, 10);
            top += 10;
         }

         int imageBottom = top + (panelBackgrounds[idxPromoSpecial].getHeight() - 1);
         drawImage(g, panelBackgrounds[idxPromoSpecial], centerX, imageBottom, 33);
         drawImage(g, arrowImage, centerX + (panelBackgrounds[idxPromoSpecial].getWidth() >> 1) + 1, imageBottom, 40);
         if (hasFooter) {
            fontIndex = 0;
            int space = contentEnd - imageBottom;
            int footerY;
            if (rowHeight << 1 > space) {
               footerY = imageBottom + rowHeight / 3;
            } else {
               footerY = imageBottom + (space - rowHeight * bodyLines) / 2;
            }

            g.setColor(0);
            drawFrame(g, centerX - textMaxWidth / 2, footerY - (screenHeight << 1) / 100, textMaxWidth, bodyLines * rowHeight + (screenHeight << 1 << 1) / 100, 0, true);
            drawWrappedTextAt(footerText, g, screenWidth, centerX, footerY, 17);
         }
      } else if (selectedKind == idxPromoOp) {
         if (showHeader) {
            drawBackground(g, false);
         }

         int middleY = (bottomY + contentBottom) / 2;
         if (showLogos) {
            g.drawBitmapTransformed(panelBackgrounds[selectedKind], 0, 0, panelBackgrounds[selectedKind].getWidth(), panelBackgrounds[selectedKind].getHeight(), 0, centerX, middleY, 10);
            g.drawBitmapTransformed(panelBackgrounds[selectedKind], 0, 0, panelBackgrounds[selectedKind].getWidth(), panelBackgrounds[selectedKind].getHeight(), 2, centerX, middleY, 6);
         } else {
            drawImage(g, panelBackgrounds[selectedKind], centerX, middleY, 3);
         }

         if (arrowOtherImage == null) {
            skipDraw = true;
            drawWrappedTextAt(getString(currentItem), null, 0, 0, 0, 0);
            int textY = middleY - textBlockHeight / 2;
            int savedIndex = fontIndex;
            fontIndex = 0;
            drawWrappedTextAt(getString(currentItem), g, panelBackgrounds[selectedKind].getWidth() / 2, centerX, textY, 17);
            fontIndex = savedIndex;
         } else {
            drawImage(g, arrowOtherImage, centerX, screenHeight / 2, 3);
         }
      } else {
         skipDraw = true;
         drawWrappedTextAt(getString(currentItem), g, 0, 0, 0, 0);
         int imageHeight = panelBackgrounds[selectedKind].getHeight();
         int extra = 0;
         int maxTextWidth = screenWidth - 4 - (tileImages[9].getWidth() << 1);
         if (maxLineWidth > maxTextWidth) {
            extra = tileImages[9].getHeight();
         }

         int used = textBlockHeight + imageHeight + extra;
         int free = Math.max(0, screenHeight - used);
         int gap;
         if (screenWidth <= 176) {
            gap = 2;
         } else {
            gap = 0;
         }

         if (textBlockHeight > (rowHeight << 1) + gap && free / 3 > (rowHeight + gap) / 2) {
            int twoLines = (rowHeight << 1) + imageHeight + extra;
            free = Math.max(0, screenHeight - twoLines);
         }

         int defaultTop = free / 3;
         int imageTop;
         if (extra > 0) {
            int limit = screenHeight - tileImages[9].getHeight();
            int usedNoExtra = textBlockHeight + imageHeight;
            int freeNoExtra = Math.max(0, screenHeight - usedNoExtra);
            if (textBlockHeight > (rowHeight << 1) + gap && freeNoExtra / 3 > textBlockHeight - (gap + rowHeight << 1)) {
               int twoLines = imageHeight + (rowHeight << 1);
               freeNoExtra = Math.max(0, screenHeight - twoLines);
            }

            imageTop = freeNoExtra / 3;
            if (imageTop * 2 + textBlockHeight + panelBackgrounds[selectedKind].getHeight() >= limit) {
               imageTop = defaultTop;
            }
         } else {
            imageTop = defaultTop;
         }

         drawImage(g, panelBackgrounds[selectedKind], centerX, imageTop, 17);
         int textY = (imageTop + panelBackgrounds[selectedKind].getHeight() + contentEnd - textBlockHeight) / 2;
         if (flagArray[0]) {
            fontIndex = 0;
         }

         fontIndex = 0;
         drawWrappedTextAt(getString(currentItem), g, 0, centerX, textY, 17);
         if (itemKinds[selectedKind] == 4) {
            priceY = contentEnd;
            if ((priceText = SMS.getPriceIgp()) != "") {
               int priceX = screenWidth >> 1;
               int baseY = priceY;
               skipDraw = true;
               g.setStyle(textFont);
               int maxWidth = screenWidth;
               String text = formatText(priceText);
               int length = text.length();
               char[] chars = text.toCharArray();
               // textSegments holds pairs of (line end index, line width) after the count at index 0
               short lineWidth = 0;
               int breakPos = 0;
               boolean canWrap = false;
               short wordWidth = 0;
               short count = 1;

               for(int i = 0; i < length; ++i) {
                  char c = chars[i];
                  if (c == ' ') {
                     lineWidth = (short)(textFont.measureChar(c) + lineWidth);
                     int pos = (short)i;
                     if (pos == length - 2 && textFont.measureChar(chars[pos + 1]) + lineWidth > maxWidth) {
                        if (breakPos != 0) {
                           pos = breakPos;
                        }

                        textSegments[count++] = (short)(pos + 1);
                        textSegments[count++] = lineWidth;
                        lineWidth = 0;
                     }

                     boolean tooWide = lineWidth > maxWidth;
                     if (tooWide) {
                        int back = pos;

                        while(back >= 0 && chars[back] == ' ') {
                           --back;
                           lineWidth -= textFont.measureChar(' ');
                        }

                        int spaces = 0;

                        while(pos < length && chars[pos] == ' ') {
                           ++pos;
                           pos = (short)pos;
                           ++spaces;
                        }

                        if (spaces == 1 && i == length - 2) {
                           canWrap = false;
                        } else {
                           i = (short)(pos - 1);
                           canWrap = false;
                           breakPos = i;
                        }
                     } else {
                        breakPos = pos;
                        canWrap = true;
                     }

                     if (tooWide) {
                        textSegments[count++] = (short)(breakPos + 1);
                        textSegments[count++] = lineWidth;
                        lineWidth = 0;
                        wordWidth = 0;
                     } else {
                        wordWidth = 0;
                     }
                  } else if (c == '|') {
                     lineWidth = (short)(textFont.measureChar(c) + lineWidth);
                     breakPos = (short)i;
                     if (lineWidth > maxWidth) {
                        int back = breakPos;

                        while(back >= 0 && chars[back] == ' ') {
                           --back;
                           lineWidth -= textFont.measureChar(' ');
                        }

                        for(; breakPos < length && chars[breakPos] == ' '; breakPos++, breakPos = (short)breakPos) {
                        }

                        short last = (short)(breakPos - 1);
                        textSegments[count++] = (short)(last + 1);
                        textSegments[count++] = lineWidth;
                        breakPos = last;
                        lineWidth = 0;
                        wordWidth = 0;
                        canWrap = false;
                        i = last;
                     } else {
                        wordWidth = 0;
                        canWrap = true;
                     }
                  } else if (c == '\n') {
                     textSegments[count++] = (short)i;
                     textSegments[count++] = lineWidth;
                     lineWidth = 0;
                     wordWidth = 0;
                  } else {
                     int charW = textFont.measureChar(c);
                     wordWidth += charW;
                     lineWidth += charW;
                     if (lineWidth > maxWidth && canWrap) {
                        int back = breakPos;

                        while(back >= 0 && chars[back] == ' ') {
                           --back;
                           lineWidth -= textFont.measureChar(' ');
                        }

                        textSegments[count++] = (short)(breakPos + 1);
                        textSegments[count++] = (short)(lineWidth - wordWidth);
                        lineWidth = 0;
                        canWrap = false;
                        i = breakPos;
                     }
                  }
               }

               if (lineWidth != 0) {
                  textSegments[count++] = (short)length;
                  textSegments[count++] = lineWidth;
               }

               textSegments[0] = (short)(count / 2);
               short[] segments = textSegments;
               char[] source = text.toCharArray();
               String wrapped = "";
               int lines = 0;
               int start = 0;

               for(int segment = 0; segment < segments[0]; ++segment) {
                  if (start != 0) {
                     ++lines;
                     wrapped = wrapped.trim();
                     if (lines >= 4) {
                        break;
                     }

                     wrapped = wrapped + "\n";
                  }

                  wrapped = wrapped + text.substring(start, segments[(segment << 1) + 1]);
                  start = segments[(segment << 1) + 1];
                  if (text.length() != start && source[segments[(segment << 1) + 1]] == '\n') {
                     ++start;
                  }
               }

               String shown = stripBars(wrapped);
               drawText(shown, g, priceX, baseY, 3);
               g.setColor(128);
               g.fillRect(0, baseY - textBlockHeight - (lineHeight >> 1), screenWidth, textBlockHeight + (lineHeight >> 1));
               g.setColor(16777215);
               g.setStyle(textFont);
               drawText(shown, g, priceX, baseY - (lineHeight >> 1), 3);
            }
         }
      }

      if (itemTotal > 1) {
         int offset = Math.abs((int)(System.currentTimeMillis() / 80L % 8L) - 4);
         int leftOuter = 5;
         int rightOuter = 7;
         int leftInner = 1;
         int rightInner = 3;
         if (flashFirst) {
            leftOuter = 4;
            leftInner = 0;
            ++flashCounter;
         }

         if (flashSecond) {
            rightOuter = 6;
            rightInner = 2;
            ++flashCounter;
         }

         ++offset;
         int outerX = offset + tileImages[leftOuter].getWidth();
         int innerX = outerX - tileImages[leftOuter].getWidth() * 20 / 100;
         drawImage(g, tileImages[leftOuter], outerX, centerY, 10);
         drawImage(g, tileImages[leftInner], innerX, centerY, 10);
         drawImage(g, tileImages[rightOuter], screenWidth - outerX, centerY, 6);
         drawImage(g, tileImages[rightInner], screenWidth - innerX, centerY, 6);
         if (flashCounter > 4) {
            flashFirst = false;
            flashSecond = false;
            flashCounter = 0;
         }
      }

   }

   // Draws text centred with the system font; with skipDraw set it only measures.
   private static void drawText(String text, Graphics g, int x, int y, int anchor) {
      g.setColor(16777215);
      char[] chars = text.toCharArray();
      lineWidths[0] = 0;
      maxLineWidth = 0;
      int length = text.length();
      int lineGap = 0;
      if (screenWidth <= 176 && itemKinds[selectedKind] == 4) {
         lineGap = 0 + 2;
      }

      int line = 0;

      for(int i = 0; i < length; ++i) {
         char c = chars[i];
         boolean canBreak = line < 10;
         boolean isNewline = c == '\n';
         boolean isEscape = c == '\\';
         boolean nextUpper = i != length - 1 && chars[i + 1] == 'N';
         boolean nextLower = i != length - 1 && chars[i + 1] == 'n';
         if (canBreak && (isNewline || isEscape && (nextUpper || nextLower))) {
            if (isEscape && (nextUpper || nextLower)) {
               ++i;
            }

            lineWidths[line] -= charSpacing;
            if (lineWidths[line] > maxLineWidth) {
               maxLineWidth = lineWidths[line];
            }

            ++line;
            lineWidths[line] = 0;
         } else if (c != '\0' && c != '\u0001') {
            lineWidths[line] += textFont.measureChar(c) + charSpacing;
         }
      }

      lineWidths[line] -= charSpacing;
      if (lineWidths[line] > maxLineWidth) {
         maxLineWidth = lineWidths[line];
      }

      textBlockHeight = (line + 1) * lineHeight + lineGap * line;
      if (!skipDraw) {
         int drawY = y + lineGap * line / 2 - (textBlockHeight >> 1);
         boolean lineStart = true;
         clipToScreen(g, 0, 0, screenWidth, screenHeight);
         int drawX = x;
         int drawLine = 0;
         boolean afterBreak = false;

         for(int i = 0; i < length; ++i) {
            char c = chars[i];
            if (lineStart) {
               drawX = x - (lineWidths[drawLine] >> 1);
               lineStart = false;
            }

            boolean canBreak = drawLine < 10;
            boolean isNewline = c == '\n';
            boolean isEscape = c == '\\';
            boolean nextUpper = i != length - 1 && chars[i + 1] == 'N';
            boolean nextLower = i != length - 1 && chars[i + 1] == 'n';
            if (canBreak && (isNewline || isEscape && (nextUpper || nextLower))) {
               i = isEscape && (nextUpper || nextLower) ? i + 1 : i;
               drawY = lineHeight + lineGap - 1 + drawY;
               lineStart = true;
               ++drawLine;
               afterBreak = true;
            } else {
               if (afterBreak) {
                  afterBreak = false;
                  char before = chars[i - 2];
                  if (before == ' ') {
                     drawX -= textFont.measureChar(before) + charSpacing >> 1;
                  }

                  if (c == ' ') {
                     drawX += textFont.measureChar(c) + charSpacing >> 1;
                     continue;
                  }
               }

               g.drawString("" + c, drawX, drawY, 36);
               drawX += textFont.measureChar(c) + charSpacing;
            }
         }

         clipToScreen(g, 0, 0, screenWidth, screenHeight);
      } else {
         skipDraw = false;
      }

   }

   private static boolean hasSpecialPromo() {
      boolean found = false;

      for(int i = 0; i < operatorCodes.length; ++i) {
         if (operatorCodes[i].equals("SP")) {
            found = true;
         }
      }

      boolean result;
      if (!found) {
         result = false;
      } else {
         result = false;

         try {
            String config = host.getAppProperty(keyCategories);
            if (config != null && config.indexOf(kindZvip) != -1) {
               int start = config.indexOf(kindZvip) + kindZvip.length() + 1;
               int end = kindZvip.length() + start;
               if (end >= config.length()) {
                  result = false;
               } else if (!config.substring(start, end).equals(kindZvip)) {
                  result = false;
               } else {
                  computedUrl = defaultUrl;
                  if (useGameCode) {
                     int pos = (computedUrl = computedUrl + ctgSuffix).indexOf(ctgPlaceholder);
                     if (pos >= 0) {
                        computedUrl = computedUrl.substring(0, pos) + kindZvip + computedUrl.substring(pos + ctgPlaceholder.length());
                     }

                     if (computedUrl.length() == 0) {
                        return false;
                     }
                  }

                  result = true;
               }
            } else {
               String key = urlPrefix + "-" + kindZvip;
               result = (computedUrl = host.getAppProperty(key)) != null;
            }
         } catch (Exception e) {
         }
      }

      return result;
   }

   private static void startWorker() {
      if (worker == null) {
         worker = new PromoMenu();
      }

      // A worker started before this one leaves its loop at its next pass.
      (workerThread = new Thread(worker)).start();
   }

   // Upper-cases the footer text and wraps it to at most two lines, or drops it.
   private static void wrapFooterText() {
      if (footerText != null) {
         int length = footerText.length();
         if (length > 0) {
            int spaceWidth = 0;
            textMaxWidth = 0;
            char[] chars = (footerText = footerText.toUpperCase()).toCharArray();
            boolean newLine = false;
            int width = 0;
            int lines = 1;
            String result = "";
            int lastSpace = 0;

            for(int i = 0; i < length; ++i) {
               char c = chars[i];
               if ((c < ' ' || c > 'z') && c != '\u0082' && c != '\n') {
                  result = null;
                  break;
               }

               if (c == '\n') {
                  newLine = true;
               } else if (i < length - 1 && c == '\\' && (chars[i + 1] == 'n' || chars[i + 1] == 'N')) {
                  newLine = true;
                  ++i;
               }

               if (newLine) {
                  if (result.length() > 0) {
                     if (++lines == 3) {
                        result = null;
                        break;
                     }

                     result = result + '\n';
                     if (width > textMaxWidth) {
                        textMaxWidth = width;
                     }

                     width = 0;
                  } else {
                     result = result + "";
                  }

                  newLine = false;
               } else {
                  result = result + c;
                  width += glyphMetric(c, metricWidth);
                  if (c == ' ') {
                     lastSpace = result.length() - 1;
                     spaceWidth = width;
                  }
               }

               if (width >= screenWidth) {
                  if (lines >= 3) {
                     result = null;
                     break;
                  }

                  if (lastSpace == i) {
                     result = result + "\n";
                     width = 0;
                  } else {
                     if (lastSpace == 0) {
                        result = null;
                        break;
                     }

                     result = result.substring(0, lastSpace) + "\n" + result.substring(lastSpace + 1, result.length());
                     width -= spaceWidth;
                     if (spaceWidth > textMaxWidth) {
                        textMaxWidth = spaceWidth;
                     }
                  }

                  ++lines;
               }
            }

            footerText = result != null && !checkFlag(result, 7) ? null : result;
            bodyLines = lines;
            if (width > textMaxWidth) {
               textMaxWidth = width;
            }

            textMaxWidth += glyphMetric(79, metricWidth) << 1;
            return;
         }

         footerText = null;
      }

   }

   private static void resetSelection() {
      currentItem = selectedKind;
      selectedItem = 0;
      visibleItemCount = 0;
      scrollOffset = 0;
      hasList = false;
      hasItemText = itemUrls[selectedKind] != null && itemUrls[selectedKind].length() > 0 && itemUrls[selectedKind].compareTo("DEL") != 0;
      if (selectedKind == idxPromoWn) {
         listIndex = 0;
         hasList = true;
         hasItemText = false;
      }

      if (selectedKind == idxPromoBs) {
         listIndex = 1;
         hasList = true;
         hasItemText = false;
      }

      if (selectedKind == idxPromoOp || selectedKind == idxPromoSms) {
         hasItemText = true;
      }

      promptIndex = idxVisitPrompt;
      if (itemKinds[selectedKind] == 4) {
         promptIndex = idxBuyPrompt;
      }

      if (hasList) {
         visibleItemCount = itemCountPerBlock[listIndex];
      }

   }

   // Wraps the menu texts to their available widths and line limits.
   private static void layoutItems() {
      int fullWidth = screenWidth - (tileImages[5].getWidth() * 2 + tileImages[5].getWidth() / 4 + 8);
      int available = screenWidth > screenHeight ? fullWidth - tileImages[5].getWidth() / 2 : fullWidth;
      int gap = (screenWidth << 1) / 100;
      tileImages[11].getWidth();
      int inner = available - gap * 2;
      int iconWidth = tileImages[11].getWidth();

      try {
         int listTextWidth = inner - iconWidth;

         for(int index = 0; index < itemTexts.length; ++index) {
            if ((itemTexts[index] == null || index != idxStageHeader - 1) && itemTexts[index] != null
                  && (index == idxVisitPrompt || index == idxPromoList || index == idxThird || index == idxStageError || index < idxStageHeader || index >= idxWnFirst && index < idxBsFirst + bsLabels.length)) {
               int maxWidth = screenWidth - 4;
               int maxLines;
               if (index == idxStageError) {
                  maxLines = 4;
               } else {
                  maxLines = 3;
               }

               if (wnLabels.length > 1 && index >= idxWnFirst && index < idxWnFirst + wnLabels.length || bsLabels.length > 1 && index >= idxBsFirst && index < idxBsFirst + bsLabels.length || index == idxStageError) {
                  maxWidth = listTextWidth;
               } else if (index != idxVisitPrompt && index != idxPromoList && index != idxThird) {
                  if (index == idxStageHeader - 1) {
                     if (panelBackgrounds[idxPromoOp] != null) {
                        maxWidth = panelBackgrounds[idxPromoOp].getWidth() >> 1;
                     } else {
                        maxWidth = screenWidth;
                     }
                  }
               } else {
                  maxWidth = screenWidth - (tileImages[9].getWidth() << 1);
                  maxLines = 2;
               }

               String text = formatText(itemTexts[index]);
               int length = text.length();
               char[] chars = text.toCharArray();
               short lineWidth = 0;
               int breakPos = 0;
               boolean canWrap = false;
               short wordWidth = 0;
               short count = 1;

               for(int i = 0; i < length; ++i) {
                  char c = chars[i];
                  if (c == ' ') {
                     lineWidth = (short)(glyphMetric(c, metricWidth) + lineWidth);
                     int pos = (short)i;
                     if (pos == length - 2 && glyphMetric(chars[pos + 1], metricWidth) + lineWidth > maxWidth) {
                        if (breakPos != 0) {
                           pos = breakPos;
                        }

                        textSegments[count++] = (short)(pos + 1);
                        textSegments[count++] = lineWidth;
                        lineWidth = 0;
                     }

                     boolean tooWide = lineWidth > maxWidth;
                     if (tooWide) {
                        int back = pos;

                        while(back >= 0 && chars[back] == ' ') {
                           --back;
                           lineWidth -= glyphMetric(32, metricWidth);
                        }

                        int spaces = 0;

                        while(pos < length && chars[pos] == ' ') {
                           ++pos;
                           pos = (short)pos;
                           ++spaces;
                        }

                        if (spaces == 1 && i == length - 2) {
                           canWrap = false;
                        } else {
                           i = (short)(pos - 1);
                           canWrap = false;
                           breakPos = i;
                        }
                     } else {
                        breakPos = pos;
                        canWrap = true;
                     }

                     if (tooWide) {
                        textSegments[count++] = (short)(breakPos + 1);
                        textSegments[count++] = lineWidth;
                        lineWidth = 0;
                        wordWidth = 0;
                     } else {
                        wordWidth = 0;
                     }
                  } else if (c == '|') {
                     lineWidth = (short)(glyphMetric(c, metricWidth) + lineWidth);
                     short barPos = (short)i;
                     if (lineWidth > maxWidth) {
                        int back = barPos;

                        while(back >= 0 && chars[back] == ' ') {
                           --back;
                           lineWidth -= glyphMetric(32, metricWidth);
                        }

                        int end;
                        for(end = barPos; end < length && chars[end] == ' '; end++, end = (short)end) {
                        }

                        short last = (short)(end - 1);
                        textSegments[count++] = (short)(last + 1);
                        textSegments[count++] = lineWidth;
                        breakPos = last;
                        lineWidth = 0;
                        canWrap = false;
                        i = last;
                        wordWidth = 0;
                     } else {
                        wordWidth = 0;
                        canWrap = true;
                        breakPos = barPos;
                     }
                  } else if (c == '\n') {
                     textSegments[count++] = (short)i;
                     textSegments[count++] = lineWidth;
                     lineWidth = 0;
                     wordWidth = 0;
                  } else {
                     int charW = glyphMetric(c, metricWidth) + kerning;
                     wordWidth += charW;
                     lineWidth += charW;
                     if (lineWidth > maxWidth && canWrap) {
                        int back = breakPos;

                        while(back >= 0 && chars[back] == ' ') {
                           --back;
                           lineWidth -= glyphMetric(32, metricHeight);
                        }

                        textSegments[count++] = (short)(breakPos + 1);
                        textSegments[count++] = (short)(lineWidth - wordWidth);
                        lineWidth = 0;
                        canWrap = false;
                        i = breakPos;
                     }
                  }
               }

               if (lineWidth != 0) {
                  textSegments[count++] = (short)length;
                  textSegments[count++] = lineWidth;
               }

               textSegments[0] = (short)(count / 2);
               short[] segments = textSegments;
               char[] source = text.toCharArray();
               String wrapped = "";
               int lines = 0;
               int start = 0;

               for(int segment = 0; segment < segments[0]; ++segment) {
                  if (start != 0) {
                     ++lines;
                     wrapped = wrapped.trim();
                     if (lines >= maxLines) {
                        break;
                     }

                     wrapped = wrapped + "\n";
                  }

                  wrapped = wrapped + text.substring(start, segments[(segment << 1) + 1]);
                  start = segments[(segment << 1) + 1];
                  if (text.length() != start && source[segments[(segment << 1) + 1]] == '\n') {
                     ++start;
                  }
               }

               itemTexts[index] = wrapped;
               itemTexts[index] = stripBars(itemTexts[index]);
            }
         }
      } catch (Exception e) {
      }

   }

   private static int countEnabled() {
      int count = 0;

      for(int i = 0; i < itemEnabled.length; ++i) {
         if (itemEnabled[i]) {
            ++count;
         }
      }

      return count;
   }

   private static void releaseData() {
      dataChunkOffsets = null;
      fontChunks = null;
      dataChunkCount = 0;
      System.gc();
   }

   private static void loadData() {
      try {
         if (!openData()) {
            enabled = false;
            return;
         }

         byte[] data = readChunk(0);
         readShort(data);
         readPos = readShort(data) + readPos;
         readPos = readShort(data) + readPos;
         readPos = readShort(data) + readPos;
         readPos = readShort(data) + readPos;
         int sizeLength = readShort(data);
         imageSize = new String(data, readPos, sizeLength);
         readPos = sizeLength + readPos;
         readShort(data);
         readShort(data);
         showLogos = readShort(data) == 1;
         operatorCodes = readStringArray(data);
         itemNames = readStringArray(data);
         wnLabels = readStringArray(data);
         bsLabels = readStringArray(data);
         catalogLabels = readStringArray(data);

         for(int i = 0; i < flagArray.length; ++i) {
            flagArray[i] = readShort(data) == 1;
         }

         try {
            int tagLength = readShort(data);
            if ((dataVersion = new String(data, readPos, tagLength)).equals(versionString + "z")) {
               formatMode = 2;
               metricY = 2;
               metricWidth = 4;
               metricHeight = 5;
            }
         } catch (Exception e) {
            enabled = false;
         }

         releaseData();
      } catch (Exception e) {
         enabled = false;
         return;
      }

      int base;
      if (itemNames.length - 1 > 0) {
         base = itemNames.length - 1;
      } else {
         base = 0;
      }

      base += 4;
      idxStageHeader = base + 1;
      idxStageError = idxStageHeader + 1;
      idxVisitPrompt = idxStageError + 1;
      idxBuyPrompt = idxVisitPrompt + 1;
      idxPromoList = idxBuyPrompt + 1;
      idxWnList = idxPromoList + 1;
      idxOpenLabel = idxWnList + 1;
      idxCloseLabel = idxOpenLabel + 1;
      idxThird = idxCloseLabel + 1;
      idxFourth = idxThird + 1;
      idxBsList = idxFourth + 1;
      idxExtra = idxBsList + 1;
      int next = idxExtra + 1;
      idxNavigation = next;
      if (wnLabels.length > 1) {
         ++next;
         idxWnFirst = next;
         idxWnEnd = next + (wnLabels.length - 1);
      } else {
         ++next;
         idxWnEnd = next;
      }

      int afterWn = idxWnEnd;
      if (bsLabels.length > 1) {
         ++afterWn;
         idxBsFirst = afterWn;
         idxBsEnd = afterWn + (bsLabels.length - 1);
      } else {
         ++afterWn;
         idxBsEnd = afterWn;
      }

      idxLoadingText = (idxTrailer = idxBsEnd + 1) + 1;
      itemImages = new BitmapImage[promoCount = itemNames.length];
      itemSlots = promoCount + 1 + 1 + 1 + 1 + (flagArray[0] ? 1 : 0);

      for(int i = 0; i < flagArray.length; ++i) {
         if (flagArray[i]) {
            flagIndex[i] = ++imageSeq;
         } else {
            flagIndex[i] = --idxNone;
         }
      }

      idxStageDone = ++imageSeq;
      itemUrls = new String[itemSlots];
      itemEnabled = new boolean[itemSlots];
      itemKinds = new int[itemSlots];

      for(int i = 0; i < itemEnabled.length; ++i) {
         itemEnabled[i] = false;
      }

      idxPromoSms = (idxPromoOp = (idxPromoBs = (idxPromoWn = (idxPromoSpecial = promoCount) + 1) + 1) + 1) + 1;
      listUrls = new String[3][];
      itemIndexMap = new int[3][];
      itemLineMap = new int[3][];
      itemCountPerBlock = new int[3];
      moreGamesUrl = host.getAppProperty(keyMoreGamesUrl);
      moreGamesStatus = host.getAppProperty(keyMoreGamesStatus);
      if (moreGamesUrl != null && moreGamesStatus != null && moreGamesStatus.toLowerCase().equals(statusOn.toLowerCase())) {
         presetUrl = moreGamesUrl;
         usingPreset = true;
         enabled = true;
      } else {
         try {
            if ((templateUrl = host.getAppProperty(keyTemplateGame)) != null) {
               templateUrl = templateUrl.trim();
               useRemoteConfig = true;
               if (templateUrl.indexOf(redirHost) != -1) {
                  useGameCode = true;
               }
            }
         } catch (Exception e) {
         }

         for(int i = 0; i < promoCount; ++i) {
            loadOption(i, itemNames[i], 7, keyPromos, templateUrl);
         }

         try {
            String operatorUrl = host.getAppProperty(keyUrlOperator);
            if (operatorUrl != null && checkFlag(operatorUrl = operatorUrl.trim(), 7)) {
               defaultUrl = operatorUrl;
            }

            footerText = host.getAppProperty(keyUrlPt);
         } catch (Exception e) {
         }

         if (!flagArray[0]) {
            if (useRemoteConfig) {
               if (checkFlag(defaultUrl, 7)) {
                  loadOption(promoCount, kindPromo, 7, keyCategories, defaultUrl + (useGameCode ? ctgSuffix : ""));
               }
            } else {
               String promoUrl = host.getAppProperty(urlPrefix + "-" + kindPromo);
               if (promoUrl != null) {
                  String key = urlPrefix + "-" + kindPromo;
                  if (checkFlag(host.getAppProperty(key), 7)) {
                     itemUrls[idxPromoSpecial] = promoUrl;
                     itemEnabled[idxPromoSpecial] = true;
                     itemKinds[idxPromoSpecial] = 5;
                  }
               }
            }
         }

         loadOptionList(0, wnLabels, idxWnEnd, keyWn);
         loadOptionList(1, bsLabels, idxBsEnd, keyBs);
         if (!flagArray[0]) {
            if (useRemoteConfig) {
               if (checkFlag(extractParam(host.getAppProperty(keyCategories), "OP", defaultUrl), 7)) {
                  if (checkFlag(defaultUrl, 7)) {
                     itemEnabled[idxPromoOp] = true;
                  }

                  itemUrls[idxPromoOp] = defaultUrl;
               }
            } else if (checkFlag(defaultUrl, 7)) {
               itemUrls[idxPromoOp] = defaultUrl;
               itemEnabled[idxPromoOp] = true;
            }

            if (itemEnabled[idxPromoOp] && useGameCode) {
               itemUrls[idxPromoOp] = itemUrls[idxPromoOp] + ctgParam + codeCctl;
            }
         }

         if (flagArray[0]) {
            try {
               if (checkFlag(defaultUrl, 7)) {
                  itemUrls[idxPromoSms] = defaultUrl;
                  itemEnabled[idxPromoSms] = true;
               }
            } catch (Exception e) {
            }
         }

         if ((itemTotal = countEnabled()) > 0) {
            enabled = true;
         }
      }
   }

   // Reads the chunk offset table at the start of /dataIGP.
   private static boolean openData() {
      releaseData();
      boolean opened = false;

      try {
         InputStream stream = openResource("/dataIGP");
         dataChunkCount = stream.read() & 0xff;
         dataChunkCount = dataChunkCount + ((stream.read() & 0xff) << 8);
         dataChunkOffsets = new int[dataChunkCount];

         for(int i = 0; i < dataChunkCount; ++i) {
            dataChunkOffsets[i] = stream.read() & 0xff;
            dataChunkOffsets[i] += (stream.read() & 0xff) << 8;
            dataChunkOffsets[i] += (stream.read() & 0xff) << 16;
            dataChunkOffsets[i] += (stream.read() & 0xff) << 24;
         }

         stream.close();
         opened = true;
      } catch (Exception e) {
      }

      return opened;
   }

   private static void drawBottomBar(Graphics g) {
      if (!inGameAds) {
         int y = screenHeight - 2;
         int leftX = marginX;
         int rightX = screenWidth - marginY;
         boolean framed = screenHeight >= 295;
         int height = tileImages[9].getHeight();
         bottomY = y - height;
         int extra;
         if (framed) {
            y -= 4;
            g.setColor(0);
            drawFrame(g, 2, y - height - 4, screenWidth - 4, height + 8, 0, false);
            bottomY -= 4;
            extra = 4;
            rightX -= 4;
            leftX += 4;
         } else {
            extra = 0;
         }

         bottomBarHeight = extra + (screenHeight - y);
         buttonMask = (byte)((buttonMask | 1) | 2);
         if ((buttonMask & 1) != 0) {
            drawImage(g, tileImages[9], leftX, y, 36);
         }

         if ((buttonMask & 2) != 0) {
            drawImage(g, tileImages[8], rightX, y, 40);
         }
      }

   }

   private static int readShort(byte[] data) {
      return (data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8);
   }

   private static void unload(boolean all) {
      for(int i = 0; i < panelImages.length; ++i) {
         if (panelImages[i] != null) {
            for(int k = 0; k < panelImages[i].length; ++k) {
               panelImages[i][k] = null;
            }
         }
      }

      for(int i = 0; i < panelBackgrounds.length; ++i) {
         panelBackgrounds[i] = null;
      }

      arrowImage = null;
      arrowOtherImage = null;
      if (all) {
         releaseData();
         fontData = null;
         fontImages = null;

         for(int i = 0; i < imageCount; ++i) {
            tileImages[i] = null;
         }

         tileImages = null;

         for(int i = 0; i < 4; ++i) {
            selectorImages[i] = null;
         }

         selectorImages = null;
         textLineOffsets = null;
         itemTexts = null;
         lineWidths = null;
         titleText = null;
         panelBackgrounds = null;
         panelImages = null;
         iconEarth = null;
         iconBs = null;
         iconPromo = null;
         iconOp = null;
         iconSms = null;
         iconCatalog = null;
         iconCategory = null;
         iconSort = null;
         iconBack = null;
         iconNext = null;
         iconPrev = null;
         iconInfo = null;
         iconMore = null;

         for(int i = 0; i < itemImages.length; ++i) {
            itemImages[i] = null;
         }

         SMS.clearWrapperData();
      }

      System.gc();
   }

   // Flag 1: not empty, 2: not "DEL", 4: not "NO" or "0".
   private static boolean checkFlag(String value, int flags) {
      boolean result;
      if (value == null) {
         result = (flags & 1) == 0;
      } else {
         String trimmed = value.trim();
         result = ((flags & 1) == 0 || trimmed.length() != 0) && ((flags & 2) == 0 || trimmed.toUpperCase().compareTo("DEL") != 0)
               && ((flags & 4) == 0 || trimmed.toUpperCase().compareTo("NO") != 0 && trimmed.toUpperCase().compareTo("0") != 0);
      }

      return result;
   }

   // Looks up "key=value" in the config and puts the value into the template's placeholder.
   private static String extractParam(String config, String key, String template) {
      String result;
      try {
         if (template != null && config != null && key != null) {
            int index = config.indexOf(key + "=");
            String trimmed = template.trim();
            if (index >= 0 && trimmed.length() > 0) {
               int start = index + (key.length() + 1);
               int end = config.indexOf(paramSeparator, start);
               result = config.substring(start, end < 0 ? config.length() : end).trim();
               if (result.length() != 0 && result.compareTo("0") != 0 && result.toUpperCase().compareTo("NO") != 0) {
                  if (result.toUpperCase().compareTo("DEL") != 0 && key.compareTo("OP") != 0) {
                     int pos = trimmed.indexOf(ctgPlaceholder);
                     if (pos >= 0) {
                        return trimmed.substring(0, pos) + result + trimmed.substring(pos + ctgPlaceholder.length());
                     }

                     result = trimmed;
                  }

                  return result;
               }

               return "";
            }
         }

         result = "";
      } catch (Exception e) {
         result = "";
      }

      return result;
   }

   public static void start(String title, int language) {
      if (!usingPreset) {
         finished = false;
         if (0 < operatorCodes.length) {
            localeIndex = language;
            titleText = title;
            stageIndex = -1;
            screenState = 0;
            pausedState = -1;
            selectedKind = 0;
            scrollOffset = 0;
            selectedItem = 0;
            lineWidths = new int[10];
            running = true;
            smallFont = TextStyle.getFont(0, 0, 8);
            buttonMask = 0;
            colorBytes = 0;
            startWorker();
         }

         stageCount = itemSlots + 4 + 1;
         int first = 0;

         while(true) {
            if (first >= itemEnabled.length) {
               first = -1;
               break;
            }

            if (itemEnabled[first]) {
               break;
            }

            ++first;
         }

         selectedKind = first;
         if (inGameAds) {
            canvas.setCommandListener(worker);
         }
      } else {
         running = true;
         startWorker();
         pendingAction = presetUrl;
      }

      RecordStore store = null;

      try {
         store = RecordStore.open("igp19", false);
      } catch (Exception e) {
         try {
            store = RecordStore.open("igp19", true);
         } catch (Exception e1) {
         }
      }

      if (store != null) {
         try {
            store.close();
         } catch (Exception e) {
         }
      }

   }

   public static void setPaused(boolean paused) {
      if (paused) {
         if (screenState == 0 || screenState == 2) {
            pausedState = screenState;
            screenState = 5;
         }
      } else if (screenState == 5) {
         screenState = pausedState;
         stageIndex = -1;
      }

   }

   private static byte[] readBlock(byte[] data) {
      int length = readShort(data);
      byte[] block = new byte[length];
      System.arraycopy(data, readPos, block, 0, length);
      readPos = length + readPos;
      return block;
   }

   private static BitmapImage readImage(byte[] data) {
      byte[] block = readBlock(data);
      return BitmapImage.fromBytes(block, 0, block.length);
   }

   public static void reset(int x, int y) {
      keyHold = 0;
      inputPending = false;
   }

   private static String[] readStringArray(byte[] data) {
      String[] strings = new String[readShort(data)];

      for(int i = 0; i < strings.length; ++i) {
         int length = readShort(data);
         strings[i] = new String(data, readPos, length);
         readPos = length + readPos;
      }

      return strings;
   }

   // Glyph metric of the bitmap font: metricX, metricY, metricWidth or metricHeight.
   private static int glyphMetric(int c, int metric) {
      return formatMode != 0
            ? (metric != 0 && metric != metricY ? fontData[c * 6 + metric] & 255 : fontData[c * 6 + metric] & 255 & 255 | ((fontData[c * 6 + metric + 1] & 255 & 255) << 8 | 0))
            : fontData[(c << 2) + metric] & 255;
   }

   public static void onResize(int x, int y) {
   }

   public static void resetState(int x, int y) {
      lastKey = 0;
      keyHold = 0;
      inputPending = false;
   }

   private static byte[] readChunk(int index) {
      byte[] data;
      if (index >= 0 && index < dataChunkCount - 1) {
         int size = dataChunkOffsets[index + 1] - dataChunkOffsets[index];
         if (size == 0) {
            data = null;
         } else {
            data = null;

            try {
               InputStream stream = openResource("/dataIGP");
               // skip may stop short, so it is called until the chunk's offset is reached.
               for(long left = dataChunkCount * 4 + 2 + dataChunkOffsets[index]; left > 0; ) {
                  long skipped = stream.skip(left);
                  if (skipped <= 0) {
                     break;
                  }

                  left -= skipped;
               }
               data = new byte[size];

               for(int remaining = data.length; remaining > 0; ) {
                  int read = stream.read(data, data.length - remaining, remaining);
                  if (read < 0) {
                     break;
                  }

                  remaining -= read;
               }

               stream.close();
            } catch (Exception e) {
            }
         }
      } else {
         data = null;
      }

      return data;
   }

   private static String getString(int index) {
      return "" + itemTexts[index];
   }

   private static void loadStage(int stage) {
      readPos = 0;
      switch(stage) {
      case -1:
         tileImages = new BitmapImage[imageCount];
         panelBackgrounds = new BitmapImage[itemSlots];
         (panelImages = new BitmapImage[3][])[0] = new BitmapImage[wnLabels.length];
         panelImages[1] = new BitmapImage[bsLabels.length];
         panelImages[2] = new BitmapImage[catalogLabels.length];
         break;
      case 0:
         openData();
         break;
      case 1: {
         byte[] data = readChunk(stage);

         for(int i = 0; i < localeIndex; ++i) {
            readPos = readShort(data) + readPos;
         }

         readShort(data);
         int textSize = readShort(data);
         itemTexts = new String[textSize];
         byte[] textBytes = new byte[textSize];
         System.arraycopy(data, readPos, textBytes, 0, textSize);
         readPos += textSize;
         readShort(data);
         int count = data[readPos++] & 0xff | (data[readPos++] & 0xff) << 8;
         textLineOffsets = new short[count];

         for(int i = 0; i < count - 1; ++i) {
            textLineOffsets[i] = (short)((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
         }

         textLineOffsets[count - 1] = (short)textSize;

         for(int i = 0; i < count; ++i) {
            int start;
            if (i == 0) {
               start = 0;
            } else {
               start = textLineOffsets[i - 1] & 0xffff;
            }

            int length = (textLineOffsets[i] & 0xffff) - start;
            if (length != 0) {
               try {
                  itemTexts[i] = new String(textBytes, start, length, "UTF-8");
               } catch (Exception e) {
               }
            }
         }

         if (inGameAds) {
            cmdOpen = new MenuCommand(getString(idxOpenLabel), 4, 1);
            cmdClose = new MenuCommand(getString(idxCloseLabel), 2, 1);
            if (cmdClose != null) {
               canvas.removeCommand(cmdClose);
            }

            if (cmdOpen != null) {
               canvas.removeCommand(cmdOpen);
            }

            canvas.addCommand(cmdOpen);
            canvas.addCommand(cmdClose);
         }
         break;
      }
      case 2: {
         fontImages = new BitmapImage[7];
         byte[] data = readChunk(stage);
         byte[] copy = new byte[data.length];
         System.arraycopy(data, 0, copy, 0, data.length);
         int imageLength = readShort(data);
         readPos = 0;
         fontImages[0] = readImage(data);
         if (imageSize.equals("128x")) {
            fontImages[5] = patchPngImage(copy, 2, imageLength, 1, 4084831);
         } else {
            fontImages[5] = patchPngImage(copy, 2, imageLength, 1, 8956605);
         }

         fontImages[2] = patchPngImage(copy, 2, imageLength, 1, 16711680);
         int tableSize = readShort(data);
         fontData = new byte[(readShort(data) + 1) * (formatMode + 4)];
         int glyphs = tableSize / (formatMode + 6);

         for(int i = 0; i < glyphs; ++i) {
            int offset = readShort(data) * (formatMode + 4);
            System.arraycopy(data, readPos, fontData, offset, formatMode + 4);
            readPos += formatMode + 4;
         }

         kerning = (rowHeight = fontData[(formatMode + 4) * 32 + metricHeight]) == 13 ? 0 : -1;
         wrapFooterText();
         break;
      }
      case 3: {
         byte[] data = readChunk(stage);

         for(int i = 0; i < imageCount; ++i) {
            if (i == 13 || i == 12) {
               tileImages[i] = null;
            }

            if (i == 14) {
               selectorImages = new BitmapImage[4];
               byte[] frame = readBlock(data);
               selectorImages[0] = loadPngImage(frame, 0, frame.length, 0, 0);
               selectorImages[1] = loadPngImage(frame, 0, frame.length, 0, flagArray[0] ? 16744192 : 13568256);
               selectorImages[2] = loadPngImage(frame, 0, frame.length, 0, 5767410);
               selectorImages[3] = loadPngImage(frame, 0, frame.length, 0, 14588928);
               tileImages[i] = selectorImages[0];
            } else {
               tileImages[i] = readImage(data);
            }
         }
         break;
      }
      case 4:
         for(int i = 0; i < promoCount; ++i) {
            panelBackgrounds[i] = readImage(readChunk(stage));
         }
         break;
      case 5: {
         byte[] data = readChunk(stage);
         byte[] block = readBlock(data);
         panelBackgrounds[idxPromoSpecial] = BitmapImage.fromBytes(block, 0, block.length);

         for(int i = 0; i < localeIndex; ++i) {
            readImage(data);
         }

         arrowImage = readImage(data);
         break;
      }
      case 6:
      case 7: {
         int imageTotal = (stage == 6 ? wnLabels.length : bsLabels.length) - 1;
         int block;
         if (stage == 6) {
            block = 0;
         } else {
            block = 1;
         }

         byte[] data = readChunk(stage);

         int i;
         for(i = 0; i < imageTotal; ++i) {
            panelImages[block][i] = readImage(data);
         }

         panelImages[block][i] = tileImages[11];
         panelBackgrounds[stage == 6 ? idxPromoWn : idxPromoBs] = tileImages[10];
         break;
      }
      case 8: {
         byte[] data = readChunk(stage);
         panelBackgrounds[idxPromoOp] = readImage(data);
         if (!operatorCodes[localeIndex].equals("JP") && !operatorCodes[localeIndex].equals("DOCOMO") || arrowOtherImage != null) {
            break;
         }

         arrowOtherImage = readImage(data);
         break;
      }
      case 9:
         charSpacing = (lineHeight = (textFont = TextStyle.getFont(32, 1, 16)).getHeight()) == 13 ? 0 : -1;
         SMS.initIgp();
         break;
      default:
         if (stage == flagIndex[0]) {
            byte[] data = readChunk(stage);
            panelBackgrounds[idxPromoSms] = readImage(data);
            break;
         }

         if (stage == idxStageDone) {
            releaseData();
         }
         break;
      }

   }

   public static boolean handleKey(int key) {
      boolean done;
      if (usingPreset) {
         done = true;
      } else if (!enabled) {
         done = true;
      } else {
         lastKey = key;
         menu:
         switch(screenState) {
         case 0:
            if (stageIndex >= stageCount) {
               layoutItems();
               screenState = 1;
               resetSelection();
            } else {
               loadStage(stageIndex);
            }

            if (stageIndex != 9) {
               ++stageIndex;
               break;
            }

            ++stageIndex;
            break;
         case 1:
            switch(lastKey) {
            case 21:
               if (hasList && selectedItem > 0 && --selectedItem - scrollOffset < 0) {
                  --scrollOffset;
               }
               break menu;
            case 23:
               if (itemTotal > 1) {
                  if (selectedKind == 0) {
                     selectedKind = itemSlots - 1;
                  } else {
                     --selectedKind;
                  }

                  while(!itemEnabled[selectedKind]) {
                     if (selectedKind == 0) {
                        selectedKind = itemSlots - 1;
                        continue;
                     }

                     --selectedKind;
                  }

                  flashFirst = true;
                  break;
               }
               break menu;
            case 24:
               break;
            case 25:
            case 27:
               if (selectedKind != -1) {
                  if (itemKinds[selectedKind] == 4) {
                     String url = itemUrls[selectedKind];
                     if (hasList) {
                        url = listUrls[listIndex][selectedItem];
                     }

                     if (url != null && url.length() > 0 && useGameCode) {
                        int pos = url.indexOf(langParam);
                        if (pos == -1) {
                           url = url + langParam + operatorCodes[localeIndex];
                        } else {
                           url = url.substring(0, pos) + langParam + operatorCodes[localeIndex] + url.substring(pos + langParam.length() + 2);
                        }
                     }

                     SMS.stateBuyIgp(Integer.toString(selectedKind + 1), itemNames[selectedKind], url);
                     break menu;
                  }

                  screenState = 6;
                  break menu;
               }

               screenState = 6;
               break menu;
            case 26:
               screenState = 4;
               break menu;
            case 32:
               if (hasList && selectedItem < visibleItemCount - 1 && ++selectedItem - scrollOffset >= pageItemCount) {
                  ++scrollOffset;
               }

               if (itemKinds[selectedKind] == 4) {
                  SMS.getLegalIgp();
               }
               break menu;
            default:
               break menu;
            }

            if (itemTotal > 1) {
               if (!flashFirst) {
                  if (selectedKind == itemSlots - 1) {
                     selectedKind = 0;
                  } else {
                     ++selectedKind;
                  }

                  while(!itemEnabled[selectedKind]) {
                     if (selectedKind == itemSlots - 1) {
                        selectedKind = 0;
                        continue;
                     }

                     ++selectedKind;
                  }

                  flashSecond = true;
               }

               scrollOffset = 0;
               selectedItem = 0;
               resetSelection();
            }
            break;
         case 2: {
            unload(false);
            int kind = selectedKind;
            int stage;
            if (itemKinds[kind] == 4) {
               stage = itemKinds[kind];
            } else if (kind == idxPromoSpecial) {
               stage = 5;
            } else if (kind == idxPromoWn) {
               stage = 6;
            } else if (kind == idxPromoBs) {
               stage = 7;
            } else if (kind == idxPromoOp) {
               stage = 8;
            } else if (kind == idxPromoSms) {
               stage = flagIndex[0];
            } else {
               stage = -1;
            }

            stageIndex = stage;
            loadStage(stage);
            layoutItems();
            screenState = 1;
            break;
         }
         case 3:
            switch(lastKey) {
            case 25:
               pendingAction = null;
               break;
            case 26:
               screenState = 1;
               pendingCommand = null;
               break;
            default:
               break;
            }
            break;
         case 4:
            unload(true);
            if (inGameAds) {
               canvas.setCommandListener(listener);
               if (cmdClose != null) {
                  canvas.removeCommand(cmdClose);
                  cmdClose = null;
               }

               if (cmdOpen != null) {
                  canvas.removeCommand(cmdOpen);
                  cmdOpen = null;
               }
            }

            running = false;
            return true;
         case 6: {
            String url = itemUrls[selectedKind];
            if (hasList) {
               url = listUrls[listIndex][selectedItem];
            }

            if (url != null && url.length() > 0) {
               if (useGameCode) {
                  int pos = url.indexOf(langParam);
                  if (pos == -1) {
                     url = url + langParam + operatorCodes[localeIndex];
                  } else {
                     url = url.substring(0, pos) + langParam + operatorCodes[localeIndex] + url.substring(pos + langParam.length() + 2);
                  }
               }

               pendingAction = url;
            }
            break;
         }
         default:
            break;
         }

         done = false;
      }

      return done;
   }

   @Override
   public final void onCommand(MenuCommand command, Screen screen) {
      if (inGameAds) {
         if (command == cmdOpen) {
            handleKey(25);
         } else if (command == cmdClose) {
            handleKey(26);
         }
      }

   }

   @Override
   public final void run() {
      while(running && Thread.currentThread() == workerThread) {
         try {
            if (pendingAction != null) {
               if ((pendingUrl = pendingAction) != null && pendingUrl.length() > 0) {
                  String url = pendingUrl;
                  pendingUrl = null;

                  try {
                     host.platformRequest(url);
                     Thread.sleep(200L);
                  } catch (Exception e) {
                  }

                  screenState = 1;
                  host.afterPlatformRequest();
               }

               pendingAction = null;
            }

            Thread.sleep(1000L);
         } catch (Exception e) {
         }
      }

   }
}
