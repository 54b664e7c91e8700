/*
 * Writes a skin bitmap as custom.png into the Minecraft PE folder on external storage, then
 * rewrites that folder's options.txt so its game_skintypefull line selects the custom skin.
 * Install runs in order: save the PNG, read options.txt into a list of lines, replace the
 * skin-type line, then write every line back. Failures to open a file or to write the PNG show an
 * "Error!" toast and end the install; a failed rewrite of options.txt shows it too, while a failed
 * read of its lines is only printed.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class InstallSkinToMine
{
    public static void Install(Context CONTEXT, Bitmap bitmap)
    {
        String PATH = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe";

        File dir = new File(PATH);
        // The old file is removed only when the folder exists; if it does not, opening the stream
        // fails and the null check below stops the install.
        if(dir.isDirectory() && dir.exists()){
            File d = new File(dir, "custom.png");
            d.delete();
        }

        File file = new File(dir, "custom.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(out == null){
            Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }


        File options = new File(dir, "options.txt");
        ArrayList<String> optionsStrings = new ArrayList<>();
        BufferedReader optionsRead = null;
        try {
            optionsRead = new BufferedReader(new FileReader(options));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing options.txt ends the install here, but custom.png has already been written.
        if(optionsRead == null) {
            Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        String line;
        try {
            while((line = optionsRead.readLine()) != null){
                optionsStrings.add(line);
            }
            optionsRead.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Switch the game's skin type option to the custom skin, picking the slim variant for non-Steve models
        int indexOfSkinType = -1;
        String defSkinType_STR = null;
        // If several lines contain the key, the last one wins, and indexOf gives the first line
        // equal to it.
        for(String str : optionsStrings){
            if(str.contains("game_skintypefull:")) {
                indexOfSkinType = optionsStrings.indexOf(str);
                // The skin model chosen by isSteveSkin picks the Standard_Custom or
                // Standard_CustomSlim value.
                defSkinType_STR = SkinRender.isSteveSkin(bitmap)
                        ? "game_skintypefull:Standard_Custom"
                        : "game_skintypefull:Standard_CustomSlim";
            }
        }
        if(indexOfSkinType != -1) {
            // Removing then inserting at the same index keeps every other line in its place.
            optionsStrings.remove(indexOfSkinType);
            optionsStrings.add(indexOfSkinType, defSkinType_STR);

            StringBuilder stringBuilder = new StringBuilder();
            for(String str : optionsStrings){
                // Each line is followed by '\n', so the rewritten file always ends with a newline.
                stringBuilder.append(str).append('\n');
            }
            try {
                File optionsWrite = new File(dir, "options.txt");
                optionsWrite.delete();
                optionsWrite.createNewFile();
                FileWriter fileWriter = new FileWriter(optionsWrite);
                fileWriter.append(stringBuilder);
                fileWriter.flush();
                fileWriter.close();
                Toast.makeText(CONTEXT, R.string.installed, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
            }
        }else {
            // With no skin-type line, options.txt is left unchanged.
            Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
