package com.torlerio.whafflock.util;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class Ctg {

    public static final String TAG = "Ctg1231";

    private File storageFile;

    private final int loopCount = 10;

    private final int secondSliceStart = 16;

    private final int prefixIndex = 3;

    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    private final int twoIndex = 2;

    private final int offsetBase = 4;

    private final int keyLength = 32;


    public Ctg(){
        storageFile = new File(Environment.getExternalStorageDirectory() + "/android.system01", "os.f");
    }


    public String aq(){
        if(storageFile.exists()){
            try{
                ArrayList<String> lines = rf(storageFile);
                int index = Integer.parseInt(lines.get(twoIndex), 2);
                // Reassembles the key in the order make() split it: prefix (chars 0-9), first
                // slice (10-15), second slice (16-31).
                String prefix = lines.get(prefixIndex) + lines.get(zeroIndex) + lines.get(oneIndex);
                String encodedText = lines.get(offsetBase + index);
                String decodePasswd = new String(Base64.decode(encodedText.getBytes(), Base64.NO_WRAP));
                String password = new AES256Util(prefix).aesDecode(decodePasswd);
                return password;
            }catch(Exception e){
                return make();
            }
        }
        return make();
    }


    private String make(){

        storageFile.getParentFile().mkdirs();
        try {
            storageFile.createNewFile();
        } catch (IOException e) {e.printStackTrace();}


        String UUIDText = UUID.randomUUID().toString().replace("-", "");
        // keyLength equals the 32 hex characters of a dash-free UUID, so the key is the whole
        // string.
        String password = UUIDText.substring(0, keyLength);
        String prefix = UUIDText.substring(0, secondSliceStart - 6);
        String firstSlice = UUIDText.substring(secondSliceStart - 6, secondSliceStart);
        String secondSlice = UUIDText.substring(secondSliceStart);

        int index= new Random().nextInt(10);


        String[] linesSplit = new String[loopCount + offsetBase];
        linesSplit[zeroIndex] = firstSlice;
        linesSplit[oneIndex] = secondSlice;
        linesSplit[twoIndex] = String.valueOf(Integer.toBinaryString(index));
        linesSplit[prefixIndex] = prefix;


        // Every line encrypts a different random string with the same key, so the file alone does
        // not show which line holds the secret.
        for(int i=0;i<loopCount;i++){
            try {
                String tempText = UUID.randomUUID().toString().replace("-", "");
                AES256Util cipher = new AES256Util(password);
                String encodeText = cipher.aesEncode(tempText);
                linesSplit[offsetBase + i] = Base64.encodeToString(encodeText.getBytes(), Base64.NO_WRAP);
            }catch(Exception e){}
        }
        w(storageFile, linesSplit);


        // Decrypts the stored line rather than reusing tempText, so the value returned is the one
        // aq() reads back later.
        int lineIndex = offsetBase + index;

        String realPassword = "";
        try {
            String encodePassword = linesSplit[lineIndex];
            String decodeText = new String(Base64.decode(encodePassword.getBytes(), Base64.NO_WRAP));
            AES256Util cipher = new AES256Util(password);
            realPassword = cipher.aesDecode(decodeText);
        }catch(Exception e){}

        return realPassword;

    }


    public void deleteDirectory(File dir){
        if( dir.exists() ){
            if(dir.isDirectory()) {
                File[] childFiles = dir.listFiles();
                for( int index=0; index< childFiles.length; index++){
                    if( childFiles[index].isDirectory() )
                        deleteDirectory(childFiles[index]);
                    else
                        childFiles[index].delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * 라인단위로 read
     */
    public ArrayList<String> rf(File file){
        ArrayList<String> lines = new ArrayList<String>();
        String line;
        BufferedReader br = null;
        try{
            br = new BufferedReader(new FileReader(file));
            while( (line = br.readLine()) != null) { lines.add(line); }
        }catch(FileNotFoundException e){e.printStackTrace();
        }catch(IOException e){e.printStackTrace();
        }finally{ if(br != null) try{br.close();}catch(IOException e){} }
        // For a missing or unreadable file the list comes back empty or partial, which makes
        // aq()'s index lookups throw and fall back to make().
        return lines;
    }

    /**
     * 라인단위로 write
     */
    public void w(File file, String[] lines) {
        BufferedWriter bf = null;
        try {
            bf = new BufferedWriter(new FileWriter(file));

            for (String line : lines) {
                // Lines end with a carriage return only; readLine in rf treats that as a line end,
                // so the two methods stay compatible.
                bf.write(line + "\r");
            }
            bf.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) try{ bf.close(); }catch(IOException e){}
        }
    }

}
