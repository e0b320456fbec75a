/*
 * Holds a fixed table of thirty symbol versions, each giving the full symbol width and height, the
 * width and height of a data region, and an error-correction layout of one or more block groups.
 * The constructor derives totalCodewords from that layout once, so lookups never recompute it.
 * VERSIONS lists the entries in order of versionNumber, so entry n sits at index n-1. The first 24
 * entries are square, and the last six have a width and height that differ.
 */
package qrcode;

import qrcode.decode.DecodeMessage;

import prefetch.EcBlock;

public final class QrVersion {
   public final int versionNumber; 
   public final int symbolWidth;
   public final int symbolHeight;
   public final int dataWidth;
   public final int dataHeight;
   /** Number of Error Correction Codewords Per Block,and of blocks. */
   public final DecodeMessage ecBlocks;
   /**
    * The sum of data and error-correction codewords over all blocks, computed once in the
    * constructor.
    */
   public final int totalCodewords;
   
   /**
    * Indexed by versionNumber minus one; the array is mutable, so a write to it changes the table
    * for every user.
    */
   public static final QrVersion[] VERSIONS;
   
   static {
      QrVersion V1=new QrVersion(1,10,10,8,8,new DecodeMessage(5,new EcBlock(1,3,4)));
      QrVersion V2=new QrVersion(2,12,12,10,10,new DecodeMessage(7,new EcBlock(1,5,4)));
      QrVersion V3=new QrVersion(3,14,14,12,12,new DecodeMessage(10,new EcBlock(1,8,4)));
      QrVersion V4=new QrVersion(4,16,16,14,14,new DecodeMessage(12,new EcBlock(1,12,4)));
      QrVersion V5=new QrVersion(5,18,18,16,16,new DecodeMessage(14,new EcBlock(1,18,4)));
      QrVersion V6=new QrVersion(6,20,20,18,18,new DecodeMessage(18,new EcBlock(1,22,4)));
      QrVersion V7=new QrVersion(7,22,22,20,20,new DecodeMessage(20,new EcBlock(1,30,4)));
      QrVersion V8=new QrVersion(8,24,24,22,22,new DecodeMessage(24,new EcBlock(1,36,4)));
      QrVersion V9=new QrVersion(9,26,26,24,24,new DecodeMessage(28,new EcBlock(1,44,4)));
      QrVersion V10=new QrVersion(10,32,32,14,14,new DecodeMessage(36,new EcBlock(1,62,4)));
      QrVersion V11=new QrVersion(11,36,36,16,16,new DecodeMessage(42,new EcBlock(1,86,4)));
      QrVersion V12=new QrVersion(12,40,40,18,18,new DecodeMessage(48,new EcBlock(1,114,4)));
      QrVersion V13=new QrVersion(13,44,44,20,20,new DecodeMessage(56,new EcBlock(1,144,4)));
      QrVersion V14=new QrVersion(14,48,48,22,22,new DecodeMessage(68,new EcBlock(1,174,4)));
      QrVersion V15=new QrVersion(15,52,52,24,24,new DecodeMessage(42,new EcBlock(2,102,4)));
      QrVersion V16=new QrVersion(16,64,64,14,14,new DecodeMessage(56,new EcBlock(2,140,4)));
      QrVersion V17=new QrVersion(17,72,72,16,16,new DecodeMessage(36,new EcBlock(4,92,4)));
      QrVersion V18=new QrVersion(18,80,80,18,18,new DecodeMessage(48,new EcBlock(4,114,4)));
      QrVersion V19=new QrVersion(19,88,88,20,20,new DecodeMessage(56,new EcBlock(4,144,4)));
      QrVersion V20=new QrVersion(20,96,96,22,22,new DecodeMessage(68,new EcBlock(4,174,4)));
      QrVersion V21=new QrVersion(21,104,104,24,24,new DecodeMessage(56,new EcBlock(6,136,4)));
      QrVersion V22=new QrVersion(22,120,120,18,18,new DecodeMessage(68,new EcBlock(6,175,4)));
      QrVersion V23=new QrVersion(23,132,132,20,20,new DecodeMessage(62,new EcBlock(8,163,4)));
      // Version 24 is the only entry with two block groups, so its DecodeMessage is built field by
      // field instead of through the one-block constructor used elsewhere.
      EcBlock v24First=new EcBlock(8,156,4);
      EcBlock v24Second=new EcBlock(2,155,4);
      DecodeMessage v24Blocks=new DecodeMessage();
      v24Blocks.ecCodewords=62;
      v24Blocks.blocks=new EcBlock[] {v24First,v24Second};
      QrVersion V24=new QrVersion(24,144,144,22,22,v24Blocks);
      QrVersion V25=new QrVersion(25,8,18,6,16,new DecodeMessage(7,new EcBlock(1,5,4)));
      QrVersion V26=new QrVersion(26,8,32,6,14,new DecodeMessage(11,new EcBlock(1,10,4)));
      QrVersion V27=new QrVersion(27,12,26,10,24,new DecodeMessage(14,new EcBlock(1,16,4)));
      QrVersion V28=new QrVersion(28,12,36,10,16,new DecodeMessage(18,new EcBlock(1,22,4)));
      QrVersion V29=new QrVersion(29,16,36,14,16,new DecodeMessage(24,new EcBlock(1,32,4)));
      QrVersion V30=new QrVersion(30,16,48,14,22,new DecodeMessage(28,new EcBlock(1,49,4)));
      
      VERSIONS=new QrVersion[] {
         V1,
         V2,
         V3,
         V4,
         V5,
         V6,
         V7,
         V8,
         V9,
         V10,
         V11,
         V12,
         V13,
         V14,
         V15,
         V16,
         V17,
         V18,
         V19,
         V20,
         V21,
         V22,
         V23,
         V24,
         V25,
         V26,
         V27,
         V28,
         V29,
         V30,
      };
   }

   public QrVersion(
         final int versionNumber,
         final int symbolWidth,
         final int symbolHeight,
         final int dataWidth,
         final int dataHeight,
         final DecodeMessage ecBlocks) {
      this.versionNumber=versionNumber;
      this.symbolWidth=symbolWidth;
      this.symbolHeight=symbolHeight;
      this.dataWidth=dataWidth;
      this.dataHeight=dataHeight;
      this.ecBlocks=ecBlocks;

      // Calculate the total number of codewords
      int total=0;
      // Each block group contributes count blocks, and each block carries its own data codewords
      // plus the shared ecCodewords. With groups A and B the total is
      // A.count*(A.dataCodewords+ecCodewords) + B.count*(B.dataCodewords+ecCodewords).
      int ecCodewords=ecBlocks.ecCodewords;
      // blocks needs a cast to EcBlock[]; a null ecBlocks or blocks throws NullPointerException
      // here.
      for(EcBlock block:(EcBlock[])ecBlocks.blocks) {
         total+=block.count*(block.dataCodewords+ecCodewords);
      }
      this.totalCodewords=total;
   }

   @Override
   public final String toString() {
      // Gives only the version number, for example "24".
      return String.valueOf(versionNumber);
   }
}
